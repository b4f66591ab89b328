package cn.garmevio.storage;

import cn.garmevio.facechatlib.album.FCAbsAliyunBase;

/**
 * The storage service's name for the OSS client base (one OSS client per instance, credentials
 * from GetFederationToken): the same class as FCAbsAliyunBase.
 */
public abstract class AbsAliyunBase extends FCAbsAliyunBase
{
}
