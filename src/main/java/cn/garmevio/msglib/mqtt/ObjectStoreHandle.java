/*
 * Uploads a local file to Aliyun OSS on behalf of a chat message and reports the resulting URL
 * through a caller-supplied callback. Each upload first posts a JSON request describing the file
 * to the token endpoint. checkAliyunTokenInfo parses the reply into an AliyunTokenInfo holding
 * temporary credentials, bucket, endpoint and object name. An OSSClient is then built from those
 * values and the file is put to the bucket. The first uploadFile overload is asynchronous and uses
 * the login token stored for mContext. The second overload blocks on the put and takes user_id and
 * access_token directly.
 */
package cn.garmevio.msglib.mqtt;

import android.content.Context;
import android.text.TextUtils;

import cn.garmevio.apiManage.utils.ServerJsonUtil;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.PLog;
import cn.garmevio.msglib.utils.StrUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectStoreHandle {
    /**
     * Resolved once, when the class is first loaded, from the FCBizConfig singleton; later changes
     * to that config are not seen by this class.
     */
    private static final String getTokenUrl = FCBizConfig.getInstance().getAliYunTokenApi();
    /**
     * Set by the listener-based uploadFile before getAliyunInfo(JSONObject) reads it to look up
     * the stored user token, so that method depends on this call order; the other overload never
     * sets it.
     */
    private Context mContext;

    /**
     * Every outcome ends in exactly one listener.onEnd call: failures pass false with null path
     * and URL, and success passes the same URL as both path and url. The message list, client
     * array and callback are not used here except to be handed back unchanged, so the listener can
     * continue sending the message.
     */
    public void uploadFile(final boolean isNewMsg, final List<MQTTChatMsg> msgs, final String[] clients,
                           final MQTTChat.SendMsgCallback callback, final Context context,
                           final String filePath, final AliyunUploadListener listener) {
        mContext = context;
        if (StrUtils.isEmpty(filePath)) {
            listener.onEnd(isNewMsg,msgs, clients, callback, false,null,null);
        } else {
            final File uploadFile = new File(filePath);
            if (!uploadFile.exists() || !uploadFile.isFile()) {
                listener.onEnd(isNewMsg,msgs, clients, callback, false,null,null);
            } else {
                final String fileExt;
                // Takes everything after the last dot, lowercased, so "/sdcard/a/Photo.JPG" gives
                // "jpg"; with no dot, lastIndexOf returns -1 and the whole path is used.
                fileExt = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
                // Describes one unencrypted file to the token endpoint; a JSONException only
                // prints a stack trace, and the partly filled object is still sent.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("file_ext", fileExt);
                    jsonObject.put("count", 1);
                    jsonObject.put("version", FCBizConfig.getInstance().getApiVer());
                    jsonObject.put("os_type", "android");
                    jsonObject.put("ctime", System.currentTimeMillis());
                    jsonObject.put("app_name", "facechat_app_android");
                    jsonObject.put("is_enc", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null result means the login token map was missing, the reply was empty, or the
                // outer code was 200 with no "data" field.
                final AliyunTokenInfo aliyunInfo = getAliyunInfo(jsonObject);
                // Both null and a status.code other than 0 are rejected here.
                if (aliyunInfo == null || aliyunInfo.code != 0) {
                    listener.onEnd(isNewMsg,msgs, clients, callback, false,null,null);
                } else {

                    // Timeouts of 15 000 ms for connect and socket, at most 5 concurrent requests
                    // and up to 20 retries on failure, applied only to the client built below.
                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(15 * 1000); // 连接超时
                    conf.setSocketTimeout(15 * 1000); // socket超时
                    conf.setMaxConcurrentRequest(5); // 最大并发请求数
                    conf.setMaxErrorRetry(20); // 失败后最大重试次数
                    OSSLog.enableLog();

                    OSS oss = new OSSClient(context, "https://" + aliyunInfo.endpoint,
                            new OSSFederationCredentialProvider() {
                                @Override
                                public OSSFederationToken getFederationToken() {
                                    String expiration = "" + System.currentTimeMillis() / 1000;
                                    OSSFederationToken ossFederationToken = new OSSFederationToken(aliyunInfo.access_key_id, aliyunInfo.access_key_secret, aliyunInfo.security_token, expiration);
                                    return ossFederationToken;
                                }
                            }, conf);
                    // If the file has disappeared since the check above, nothing is uploaded and
                    // the listener is told the upload failed.
                    if (new File(filePath).exists()) {
                        // Object key is the server-chosen base name plus the local extension, e.g.
                        // base "abc" and "jpg" give "abc.jpg", so the stored object keeps the
                        // file's type.
                        PutObjectRequest put = new PutObjectRequest(aliyunInfo.bucket_name, aliyunInfo.file_base_name_arr + "." + fileExt, filePath);
                        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                            @Override
                            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                // Progress goes straight to the chat callback in bytes, for
                                // example 512 000 of 1 024 000 when half sent.
                                callback.onProgress(currentSize, totalSize);
                            }
                        });
                        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                // 上传成功
                                String url = aliyunInfo.file_base_name_url_arr + "." + fileExt;
                                listener.onEnd(isNewMsg,msgs, clients, callback, true, url, url);
                            }

                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                listener.onEnd(isNewMsg,msgs, clients, callback, false, null, null);
                                // The service exception is logged when present, otherwise the
                                // client exception; the listener has already been told of the
                                // failure.
                                PLog.out(String.valueOf(serviceException != null ? serviceException : clientExcepion));
                            }
                        });

                    } else {
                        listener.onEnd(isNewMsg,msgs, clients, callback, false, null, null);
                    }
                }
            }
        }
    }


    /**
     * Same steps as the listener-based overload, but the put is synchronous, so onResult runs on
     * the calling thread before this method returns. The user id and access token come from the
     * caller instead of stored login data, and mContext is not touched.
     */
    public void uploadFile(String user_id, String access_token, final String filePath, final Context context, final MQTTChat.SendMsgCallback
            callback, final AliyunUploadCallBack uploadCallBack) {
        if (StrUtils.isEmpty(filePath)) {
            uploadCallBack.onResult(callback, false, null, null);
        } else {
            final File uploadFile = new File(filePath);
            if (!uploadFile.exists() || !uploadFile.isFile()) {
                uploadCallBack.onResult(callback, false, null, null);
            } else {
                String fileExt = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("file_ext", fileExt);
                    jsonObject.put("count", 1);
                    jsonObject.put("version", FCBizConfig.getInstance().getApiVer());
                    jsonObject.put("os_type", "android");
                    jsonObject.put("ctime", System.currentTimeMillis());
                    jsonObject.put("app_name", "facechat_app_android");
                    jsonObject.put("is_enc", 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Returns null without contacting the server when user_id or access_token is
                // empty.
                AliyunTokenInfo aliyunInfo = getAliyunInfo(user_id, access_token, jsonObject);
                // This overload also requires status.code to be 0.
                if (aliyunInfo == null || aliyunInfo.code != 0) {
                    uploadCallBack.onResult(callback, false, null, null);
                } else {
                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(15 * 1000); // 连接超时
                    conf.setSocketTimeout(15 * 1000); // socket超时
                    conf.setMaxConcurrentRequest(5); // 最大并发请求数
                    conf.setMaxErrorRetry(20); // 失败后最大重试次数
                    OSSLog.enableLog();

                    OSS oss = new OSSClient(context, "https://" + aliyunInfo.endpoint,
                            new OSSFederationCredentialProvider() {
                                @Override
                                public OSSFederationToken getFederationToken() {
                                    String expiration = "" + System.currentTimeMillis() / 1000;
                                    OSSFederationToken ossFederationToken = new OSSFederationToken(aliyunInfo.access_key_id, aliyunInfo.access_key_secret, aliyunInfo.security_token, expiration);
                                    return ossFederationToken;
                                }
                            }, conf);
                    final AliyunTokenInfo finalAliyunInfo = aliyunInfo;
                    if (new File(filePath).exists()) {
                        // Key and URL follow the same base-name-plus-extension rule as the
                        // asynchronous overload.
                        PutObjectRequest put = new PutObjectRequest(finalAliyunInfo.bucket_name, finalAliyunInfo.file_base_name_arr + "." + fileExt, filePath);
                        put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                            @Override
                            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                callback.onProgress(currentSize, totalSize);
                            }
                        });
                        try {
                            // Blocks until the upload finishes or the SDK gives up after its
                            // retries; both ClientException and ServiceException map to a failed
                            // result.
                            oss.putObject(put);
                            String url = finalAliyunInfo.file_base_name_url_arr + "." + fileExt;
                            uploadCallBack.onResult(callback, true, url, url);
                        } catch (ClientException | ServiceException e) {
                            uploadCallBack.onResult(callback, false, null, null);
                            e.printStackTrace();
                        }
                    } else {
                        uploadCallBack.onResult(callback, false, null, null);
                    }
                }
            }
        }
    }

    /**
     * Adds the user id, access token and an "https" flag of "1" to a second JSON object; only the
     * first object is required to be non-null.
     */
    private AliyunTokenInfo getAliyunInfo(String user_id, String access_token, JSONObject jsonObject) {
        AliyunTokenInfo info = null;
        if (!StrUtils.isEmpty(user_id) && !StrUtils.isEmpty(access_token) && jsonObject != null) {
            JSONObject tokenJsonObject = new JSONObject();
            try {
                tokenJsonObject.put("user_id", user_id);
                tokenJsonObject.put("access_token", access_token);
                tokenJsonObject.put("https", "1");
            } catch (JSONException e) {
                e.printStackTrace();
                return info;
            }
            info = checkAliyunTokenInfo(jsonObject, tokenJsonObject);
        }
        return info;
    }

    /**
     * Posts both JSON objects to the token endpoint and reads a reply of the form {code, data},
     * where data is itself a JSON string holding status and result objects. The returned object
     * keeps code -1 unless status.code is present. So a reply whose outer code is missing or not
     * 200 still returns a non-null object with code -1, which callers reject. Only an outer 200
     * without "data" yields null.
     */
    private AliyunTokenInfo checkAliyunTokenInfo(JSONObject jsonObject, JSONObject tokenJsonObject) {
        AliyunTokenInfo aliyunInfo = null;
        String result = ServerJsonUtil.post(getTokenUrl, jsonObject, tokenJsonObject);
        if (!TextUtils.isEmpty(result)) {
            // Created before parsing, so a reply that throws while being parsed returns whatever
            // fields were filled before the exception.
            aliyunInfo = new AliyunTokenInfo();
            try {
                JSONObject resultJsonObject = new JSONObject(result);
                if (resultJsonObject.has("code")) {
                    int resultCode = resultJsonObject.getInt("code");
                    if (resultCode == 200) {
                        if (resultJsonObject.has("data")) {
                            // Read with getString and parsed again, so data must be a string or
                            // object that can be reparsed as a JSON object.
                            String dataJsonStr = resultJsonObject.getString("data");
                            if (!TextUtils.isEmpty(dataJsonStr)) {
                                JSONObject mJson = new JSONObject(dataJsonStr);
                                if (mJson.has("status")) {
                                    JSONObject statusJson = mJson.getJSONObject("status");
                                    if (statusJson.has("msg")) {
                                        aliyunInfo.msg = statusJson.getString("msg");
                                    }
                                    if (statusJson.has("code")) {
                                        aliyunInfo.code = statusJson.getInt("code");
                                    }
                                }
                                if (mJson.has("result")) {
                                    JSONObject resultJSONObject = mJson.getJSONObject("result");
                                    if (resultJSONObject.has("access_key_id")) {
                                        aliyunInfo.access_key_id = resultJSONObject.getString("access_key_id");
                                    }
                                    if (resultJSONObject.has("access_key_secret")) {
                                        aliyunInfo.access_key_secret = resultJSONObject.getString("access_key_secret");
                                    }
                                    if (resultJSONObject.has("security_token")) {
                                        aliyunInfo.security_token = resultJSONObject.getString("security_token");
                                    }
                                    if (resultJSONObject.has("bucket_name")) {
                                        aliyunInfo.bucket_name = resultJSONObject.getString("bucket_name");
                                    }
                                    if (resultJSONObject.has("expire_in")) {
                                        aliyunInfo.expire_in = resultJSONObject.getString("expire_in");
                                    }
                                    if (resultJSONObject.has("file_name")) {
                                        aliyunInfo.file_name = resultJSONObject.getString("file_name");
                                    }
                                    if (resultJSONObject.has("endpoint")) {
                                        aliyunInfo.endpoint = resultJSONObject.getString("endpoint");
                                    }
                                    if (resultJSONObject.has("img_endpoint")) {
                                        aliyunInfo.img_endpoint = resultJSONObject.getString("img_endpoint");
                                    }
                                    if (resultJSONObject.has("file_url")) {
                                        aliyunInfo.file_url = resultJSONObject.getString("file_url");
                                    }
                                    if (resultJSONObject.has("file_url_thumbnail")) {
                                        aliyunInfo.file_url_thumbnail = resultJSONObject.getString("file_url_thumbnail");
                                    }
                                    if (resultJSONObject.has("file_url_thumbnail_640")) {
                                        aliyunInfo.file_url_thumbnail_640 = resultJSONObject.getString("file_url_thumbnail_640");
                                    }
                                    // Each missing field simply stays null.
                                    if (resultJSONObject.has("file_base_name_arr")) {
                                        aliyunInfo.file_base_name_arr = resultJSONObject.getString("file_base_name_arr");
                                        // Strips two characters from each end, so a 7-character
                                        // value ["abc"] becomes abc; any value shorter than 4
                                        // characters makes substring throw, and the outer catch
                                        // keeps the fields set so far.
                                        aliyunInfo.file_base_name_arr = aliyunInfo.file_base_name_arr.substring(2, aliyunInfo.file_base_name_arr.length() - 2);
                                        // The stripped text is passed through
                                        // StrUtils.unescapeJava before use as the object key.
                                        aliyunInfo.file_base_name_arr = StrUtils.unescapeJava(aliyunInfo.file_base_name_arr);
                                    }
                                    if (resultJSONObject.has("file_base_name_url_arr")) {
                                        aliyunInfo.file_base_name_url_arr = resultJSONObject.getString("file_base_name_url_arr");
                                        // Same stripping and unescaping as the key, applied to the
                                        // URL form of the name.
                                        aliyunInfo.file_base_name_url_arr = aliyunInfo.file_base_name_url_arr.substring(2, aliyunInfo.file_base_name_url_arr.length() - 2);
                                        aliyunInfo.file_base_name_url_arr = StrUtils.unescapeJava(aliyunInfo.file_base_name_url_arr);
                                    }
                                }
                            }
                        } else {
                            // Discards the object only in this one case; other missing parts leave
                            // it non-null.
                            aliyunInfo = null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return aliyunInfo;
    }

    /**
     * Reads "access_token" and "user_id" from the token map stored for mContext; a null map skips
     * the request and returns null. Missing keys in a non-null map are passed on as whatever get
     * returns.
     */
    private AliyunTokenInfo getAliyunInfo(JSONObject jsonObject) {
        AliyunTokenInfo info = null;
        Map<String, String> tokenMap = FCLoginBiz.getUsrTokenId(mContext);
        if (tokenMap != null) {
            JSONObject tokenJsonObject = new JSONObject();
            try {
                tokenJsonObject.put("access_token", tokenMap.get("access_token"));
                tokenJsonObject.put("user_id", tokenMap.get("user_id"));
                tokenJsonObject.put("https", "1");
            } catch (JSONException e) {
                e.printStackTrace();
                return info;
            }
            info = checkAliyunTokenInfo(jsonObject, tokenJsonObject);
        }
        return info;
    }

    /**
     * Receives the untouched message context from the asynchronous upload together with the
     * outcome.
     */
    public interface AliyunUploadListener {
        public void onEnd(boolean isNewMsg, List<MQTTChatMsg> msgs, String[] clients, MQTTChat.SendMsgCallback callback, boolean isSuccess, String filePath, String url);
    }

    /**
     * Receives the outcome of the synchronous upload along with the chat callback it was given.
     */
    public interface AliyunUploadCallBack {
        public void onResult(MQTTChat.SendMsgCallback callback, boolean isSuccess, String filePath, String url);
    }

    /**
     * Inner, non-static class, so instances are tied to an ObjectStoreHandle; fields are public
     * and filled only by checkAliyunTokenInfo.
     */
    public class AliyunTokenInfo {
        public String endpoint;//阿里云服务器地址
        public String msg;//服务器返回的描述
        /**
         * Stays -1 unless status.code is present in the reply; the upload methods proceed only
         * when it is 0.
         */
        public int code = -1;//服务器返回的code
        public String expire_in;
        public String file_url;
        public String file_url_thumbnail;
        public String img_endpoint;
        public String file_name;
        public String bucket_name;
        /**
         * These three values are copied into every federation token the credential provider hands
         * out.
         */
        public String security_token;
        public String access_key_secret;
        public String access_key_id;
        public String file_url_thumbnail_640;
        /**
         * Used as the object key stem, without the file extension.
         */
        public String file_base_name_arr;// 文件名key
        public String file_base_name_url_arr;//文件名url
    }

    /**
     * Builds a body with the given time and sign and an empty params object, e.g. time 5 and sign
     * "s" give {"time":5,"sign":"s","params":{}}; on JSONException it returns the empty string.
     */
    public static String toJsonStr(long time, String sign) {
        JSONObject jsonObject = new JSONObject();
        String s = "";
        try {
            jsonObject.put("time", time);
            jsonObject.put("sign", sign);
            jsonObject.put("params", new JSONObject());
            s = jsonObject.toString();
        } catch (JSONException e) {
        }
        return s;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and returns all bytes; the input
     * stream is left open for the caller to close.
     */
    private byte[] readInputStream(InputStream inStream) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        byte[] outByte = outStream.toByteArray();
        outStream.close();
        return outByte;
    }

}
