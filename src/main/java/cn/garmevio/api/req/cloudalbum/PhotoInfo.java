package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

/**
 * One cloud photo, as the photo lists and the photo info request answer it.
 */
public class PhotoInfo extends BaseRespInfo
{
}
