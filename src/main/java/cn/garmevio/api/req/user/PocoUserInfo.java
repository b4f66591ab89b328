package cn.garmevio.api.req.user;

import cn.garmevio.api.BaseRespInfo;

/**
 * Answer of the account conversion and publish requests.
 */
public class PocoUserInfo extends BaseRespInfo
{
}
