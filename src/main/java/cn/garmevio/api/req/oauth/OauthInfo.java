package cn.garmevio.api.req.oauth;

import cn.garmevio.api.req.user.UserInfo;

/**
 * Answer of the OAuth requests: the user's profile (UserInfo) as the server keeps it.
 */
public class OauthInfo extends UserInfo
{
}
