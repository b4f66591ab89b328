package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

/**
 * Answer of the folder count request.
 */
public class FolderCountInfo extends BaseRespInfo
{
}
