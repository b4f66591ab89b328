package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

/**
 * Answer of the photo count request of a folder.
 */
public class PhotoCountInfo extends BaseRespInfo
{
}
