/*
 * Route names for the upload-token calls, given as the path argument to ApiReq.post in CommonReq.
 */
package cn.garmevio.api.req.common;

/**
 * 通用服务接口
 */
public interface CommonUri {

    String COMMON_GET_ALIYUN_OSS_TOKEN = "Common/AliyunOSSToken";

    String COMMON_GET_BEAUTY_OSS_TOKEN = "Common/GetBeautyOssToken";

}
