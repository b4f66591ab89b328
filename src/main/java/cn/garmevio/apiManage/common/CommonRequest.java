/*
 * Wraps two server calls, fetching a Qiniu upload token and asking the server to unzip a package
 * stored on Qiniu, each in three overloads. The first takes the URL, version and app name
 * explicitly, builds a JSON body and decodes the reply; the second reads those three values from
 * the APIConfig singleton; the third runs the same request on a new thread and delivers the
 * decoded result to a callback. The token call goes through ServerJsonUtil.get and the unzip call
 * through ServerJsonUtil.post.
 */
package cn.garmevio.apiManage.common;

import android.os.Handler;

import cn.garmevio.apiManage.APIConfig;
import cn.garmevio.apiManage.BaseResponseInfo;
import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.apiManage.RequestTask;
import cn.garmevio.apiManage.common.entity.QiniuOssUploadTokenInfo;
import cn.garmevio.apiManage.utils.ServerJsonUtil;

import org.json.JSONObject;

/**
 * 公共接口请求类
 */
public class CommonRequest {

    /**
     * 直接获取服务器返回七牛云空间生成的token
     * @param apiUrl 接口地址
     * @param apiVer 版本号
     * @param appName 路径名
     * @param user_id 用户id
     * @param access_token 访问令牌
     */
    public static QiniuOssUploadTokenInfo getQiniuOssUploadToken(String apiUrl, String apiVer, String appName, String user_id, String access_token) {
        // If a put fails the exception is only printed and the request is still sent with whatever
        // fields were added.
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_id", user_id);
            postJson.put("access_token", access_token);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String result = ServerJsonUtil.get(apiUrl, apiVer, appName, postJson);
        // Decoding is left entirely to QiniuOssUploadTokenInfo, so whatever it returns for an
        // empty or failed reply is passed straight through.
        return QiniuOssUploadTokenInfo.decodeQiniuOssUploadTokenInfo(result);
    }


    /**
     * 直接获取服务器返回七牛云空间生成的token
     * @param user_id 用户id
     * @param access_token 访问令牌
     */
    public static QiniuOssUploadTokenInfo getQiniuOssUploadToken(String user_id, String access_token) {
        APIConfig apiConfig = APIConfig.getInstance();
        return getQiniuOssUploadToken(apiConfig.getGetQiniuOssUploadTokenApi(), apiConfig.getApiVer(), apiConfig.getAppName(), user_id, access_token);
    }

    /**
     * 直接获取服务器返回七牛云空间生成的token
     * @param user_id 用户id
     * @param access_token 访问令牌
     * @param handler 异步线程回调handle
     * @param callback 异步线程回调
     */
    public static RequestTask getQiniuOssUploadToken(final String user_id, final String access_token, final Handler handler, final RequestCallback<QiniuOssUploadTokenInfo> callback) {
        RequestTask request = null;
        // Without a callback no task is created or started and null is returned, so there is
        // nothing for the caller to stop.
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            request = new RequestTask() {
                @Override
                public void run() {
                    // isStop is checked before the network call and again before delivery, so a
                    // task stopped while the request is in flight still completes the request but
                    // skips the callback.
                    if (!isStop()) {
                        final QiniuOssUploadTokenInfo qiniuOssUploadTokenInfo = getQiniuOssUploadToken(apiConfig.getGetQiniuOssUploadTokenApi(), apiConfig.getApiVer(), apiConfig.getAppName(), user_id, access_token);
                        if (handler != null) {
                            // With a handler the callback runs on that handler's thread; isStop is
                            // checked again there because the task may be stopped between posting
                            // and running.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(qiniuOssUploadTokenInfo);
                                    }
                                }
                            });
                        } else {
                            // Without a handler the callback runs on the new background thread, so
                            // it must not assume it is on the caller's thread.
                            if (!isStop()) {
                                callback.callback(qiniuOssUploadTokenInfo);
                            }
                        }
                    }
                }
            };
            // The task is returned after starting so the caller can stop it later; each call
            // starts its own Thread, with no pooling or limit on concurrent requests.
            new Thread(request).start();
        }
        return request;
    }

    // -------------------------------------------------------------------------------------------------------

    /**
     * 请求服务器解压七牛云上的资源包
     * @param apiUrl 接口地址
     * @param apiVer 版本号
     * @param appName 路径名
     * @param user_id 用户id
     * @param access_token 访问令牌
     * @param prefix 原资源包的七牛路径
     * @param key 解压后文件列表Json格式文件的七牛路径
     */
    public static BaseResponseInfo qiniuOssUnzip(String apiUrl, String apiVer, String appName, String user_id, String access_token, String prefix, String key) {
        JSONObject postJson = new JSONObject();
        try {
            postJson.put("user_id", user_id);
            postJson.put("access_token", access_token);
            postJson.put("prefix", prefix);
            postJson.put("key", key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Unlike the token call this one uses POST, and the reply is decoded only as a base
        // response with code and messages.
        String result = ServerJsonUtil.post(apiUrl, apiVer, appName, postJson);
        return BaseResponseInfo.decodeBaseResponseInfo(result);
    }


    /**
     * 请求服务器解压七牛云上的资源包
     * @param user_id 用户id
     * @param access_token 访问令牌
     * @param prefix 原资源包的七牛路径
     * @param key 解压后文件列表Json格式文件的七牛路径
     */
    public static BaseResponseInfo qiniuOssUnzip(String user_id, String access_token, String prefix, String key) {
        APIConfig apiConfig = APIConfig.getInstance();
        return qiniuOssUnzip(apiConfig.getQiniuOssUnzipApi(), apiConfig.getApiVer(), apiConfig.getAppName(), user_id, access_token, prefix, key);
    }

    /**
     * 请求服务器解压七牛云上的资源包
     * @param user_id 用户id
     * @param access_token 访问令牌
     * @param prefix 原资源包的七牛路径
     * @param key 解压后文件列表Json格式文件的七牛路径
     * @param handler 异步线程回调handle
     * @param callback 异步线程回调
     */
    public static RequestTask qiniuOssUnzip(final String user_id, final String access_token, final String prefix, final String key, final Handler handler, final RequestCallback<BaseResponseInfo> callback) {
        RequestTask request = null;
        if (callback != null) {
            final APIConfig apiConfig = APIConfig.getInstance();
            request = new RequestTask() {
                @Override
                public void run() {
                    if (!isStop()) {
                        // Same flow as the async token overload: a stop check, the request on the
                        // new thread, then delivery through the handler or directly.
                        final BaseResponseInfo baseResponseInfo = qiniuOssUnzip(apiConfig.getQiniuOssUnzipApi(), apiConfig.getApiVer(), apiConfig.getAppName(), user_id, access_token, prefix, key);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isStop()) {
                                        callback.callback(baseResponseInfo);
                                    }
                                }
                            });
                        } else {
                            if (!isStop()) {
                                callback.callback(baseResponseInfo);
                            }
                        }
                    }
                }
            };
            new Thread(request).start();
        }
        return request;
    }
}
