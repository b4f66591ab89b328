/*
 * Parses the JSON reply of an upload-token request into a response object that carries an upload
 * token, two prefixes and a key. The one static decoder reads an outer code first. It then reads a
 * nested data object holding ret_code, ret_msg and ret_notice. The four string fields are filled
 * only when ret_code is 0 and ret_data is present.
 */
package cn.garmevio.apiManage.common.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

/**
 * @ClassName QiniuOssUploadTokenInfo
 * @Description 获取七牛token 请求返回参数解析
 */
public class QiniuOssUploadTokenInfo extends BaseResponseInfo {
    public String mUploadToken;
    public String mPrefix;
    public String mUrlPrefix;
    public String mZipKey;

    /**
     * JSON key names read from ret_data. ZIP_KEY maps to the plain "key" field.
     */
    public final static class QiniuOssUploadTokenEntry{
        public final static String UPLOAD_TOKEN = "upload_token";
        public final static String PREFIX = "prefix";
        public final static String URL_PREFIX = "url_prefix";
        public final static String ZIP_KEY = "key";
    }

    /**
     * Any throwable is caught, so unparsable content or a missing data, ret_code, ret_msg or
     * ret_notice yields null. Otherwise an object is returned.
     */
    public static QiniuOssUploadTokenInfo decodeQiniuOssUploadTokenInfo(String content){
        QiniuOssUploadTokenInfo qiniuOssUploadTokenInfo = null;
        try {
            JSONObject object = new JSONObject(content);
            int status = object.getInt("code");
            // Only an outer code of 200 carries the nested data. Any other code gives an object
            // whose mCode holds that outer code and whose message fields stay null.
            if (status == 200){
                JSONObject data = object.getJSONObject("data");
                qiniuOssUploadTokenInfo = new QiniuOssUploadTokenInfo();
                int code = data.getInt("ret_code");
                qiniuOssUploadTokenInfo.mCode = code;
                qiniuOssUploadTokenInfo.mMsg = data.getString("ret_msg");
                qiniuOssUploadTokenInfo.mNotice = data.getString("ret_notice");
                // A non-zero ret_code keeps the three message fields but leaves every token field
                // null. Inside ret_data each key is optional.
                if (code == 0){
                    if (data.has("ret_data")){
                        data = data.getJSONObject("ret_data");
                        if (data.has(QiniuOssUploadTokenEntry.UPLOAD_TOKEN)){
                            qiniuOssUploadTokenInfo.mUploadToken = data.getString(QiniuOssUploadTokenEntry.UPLOAD_TOKEN);
                        }
                        if (data.has(QiniuOssUploadTokenEntry.PREFIX)){
                            qiniuOssUploadTokenInfo.mPrefix = data.getString(QiniuOssUploadTokenEntry.PREFIX);
                        }
                        if (data.has(QiniuOssUploadTokenEntry.URL_PREFIX)){
                            qiniuOssUploadTokenInfo.mUrlPrefix = data.getString(QiniuOssUploadTokenEntry.URL_PREFIX);
                        }
                        if (data.has(QiniuOssUploadTokenEntry.ZIP_KEY)){
                            qiniuOssUploadTokenInfo.mZipKey = data.getString(QiniuOssUploadTokenEntry.ZIP_KEY);
                        }
                    }
                }
            }else {
                qiniuOssUploadTokenInfo = new QiniuOssUploadTokenInfo();
                qiniuOssUploadTokenInfo.mCode = object.getInt("code");
            }
        }catch (Throwable e){
            qiniuOssUploadTokenInfo = null;
            e.printStackTrace();
        }
        return qiniuOssUploadTokenInfo;
    }
}
