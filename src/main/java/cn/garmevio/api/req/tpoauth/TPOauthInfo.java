/*
 * Response type for third-party sign-in, adding no fields to BaseRespInfo.
 */
package cn.garmevio.api.req.tpoauth;

import cn.garmevio.api.BaseRespInfo;

public class TPOauthInfo extends BaseRespInfo{
}
