/*
 * Builds the form parameters for the two upload-token routes in CommonUri and passes them to
 * ApiReq.post, together with the listener and the reply class used for parsing. Each method
 * returns the Call it gets back from ApiReq.post, so callers can keep it.
 */
package cn.garmevio.api.req.common;

import cn.garmevio.api.ApiReq;
import cn.garmevio.api.listener.ReqListener;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

/**
 * 获取上传Token
 */
public final class CommonReq {

    /**
     * 获取阿里云OSS上传token
     *
     * @param fileBaseNameCount 上传图片数
     * @param isUseCloudAlbum   是否使用beauty_space bucket
     */
    public static Call<String> getAliyunToken(String userId, String accessToken, String fileBaseNameCount,
                                              String isUseCloudAlbum, ReqListener<AliyunInfo> reqListener) {

        // The values go in unchanged under the server's key names; isUseCloudAlbum is sent as text
        // under b_beauty_space, so the caller chooses its written form.
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("file_base_name_count", fileBaseNameCount);
        param.put("b_beauty_space", isUseCloudAlbum);

        return ApiReq.post(CommonUri.COMMON_GET_ALIYUN_OSS_TOKEN, param, reqListener, AliyunInfo.class);
    }

    /**
     * 获取用户头像上传token
     *
     * @param fileExt     文件格式 例如：jpg, jpeg
     */
    public static Call<String> getAvatarToken(String userId, String accessToken, String fileExt, ReqListener<AvatarTokenInfo> reqListener) {

        // fileExt is sent exactly as given, with no dot or case handling done here.
        Map<String, String> param = new HashMap<>();
        param.put("user_id", userId);
        param.put("access_token", accessToken);
        param.put("file_ext", fileExt);

        return ApiReq.post(CommonUri.COMMON_GET_BEAUTY_OSS_TOKEN, param, reqListener, AvatarTokenInfo.class);
    }

}
