package cn.garmevio.api.req.appupdate;

import cn.garmevio.api.BaseRespInfo;

/**
 * Answer of the version update check.
 */
public class AppUpdateInfo extends BaseRespInfo
{
}
