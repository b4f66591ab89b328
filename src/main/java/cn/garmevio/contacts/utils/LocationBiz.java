/*
 * Sends location requests for the current user: submitting a position, clearing it, and fetching
 * nearby users. Each method first checks the network and only shows a short toast when offline.
 * Otherwise it builds a JSON body with the stored user_id and access_token tags and posts it on a
 * new thread through FCRequestUtil, using endpoints from FCBizConfig. The reply is then decoded,
 * and the callback is posted to the given handler so it runs on that handler's thread. With a null
 * handler or callback, nothing is sent.
 */
package cn.garmevio.contacts.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.contacts.entity.NearUserInfo;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.utils.NetWorkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationBiz {
    private final static String TAG = "LocationBiz";


    /**
     * 提交用户当前所在位置
     *
     * @param context
     * @param address
     * @param longitude
     * @param latitude
     */
    public static void submitUserLocation(final Context context, String address, final float longitude, final float latitude, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
        // When offline, the user sees only the toast and the callback is never called.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);
                params.put("access_token", access_token);
                // Longitude is sent under the key log and latitude under lat.
                params.put("log", longitude);
                params.put("lat", latitude);
                params.put("position", address);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Results are delivered only through the handler and callback, so the request is made
            // only when both are given.
            if (handler != null && callback != null) {
                final FCBizConfig config = FCBizConfig.getInstance();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The post runs synchronously on this background thread; a null reply
                        // skips decoding.
                        final String info = FCRequestUtil.post(context, config.getmSubmitLocationApi(), config.getApiVer(), config.getAppName(), params);

                        BaseEntityInfo decoded = null;
                        if (info != null) {
                            decoded = BaseEntityInfo.decodeBaseEntityInfo(context, info);
                        }
                        final BaseEntityInfo submitInfo = decoded;
                        // The callback runs in every case, receiving null when the reply was null.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(submitInfo);
                            }
                        });

                    }
                });
                t.start();
            }
        }
    }

    /**
     * 清除用户当前位置
     *
     * @param context
     */
    public static void cleanUserLocation(final Context context, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);
                params.put("access_token", access_token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler != null && callback != null) {
                final FCBizConfig config = FCBizConfig.getInstance();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String info = FCRequestUtil.post(context, config.getmCleanLocationApi(), config.getApiVer(), config.getAppName(), params);
                        BaseEntityInfo userInfo = null;

                        if (info != null) {
                            userInfo = BaseEntityInfo.decodeBaseEntityInfo(context, info);
                        }

                        // Unlike submitUserLocation, a null reply or a null decoded result means
                        // the callback is never posted, so the caller hears nothing back.
                        if (userInfo != null) {
                            final BaseEntityInfo finalCleanUserLocationInfo = userInfo;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.callback(finalCleanUserLocationInfo);
                                }
                            });
                        }
                    }
                });
                t.start();
            }
        }
    }

    /**
     * 获取附近的人
     *
     * @param context
     * @param log
     * @param lat
     * @param position
     */
    public static void getNearUser(final Context context, float log, float lat, String position, String sex, int page, int page_size, int rangge, final Handler handler, final RequestCallback<NearUserInfo> callback) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);
                params.put("access_token", access_token);
                params.put("log", log);
                params.put("lat", lat);
                params.put("position", position);
                params.put("sex", sex);
                params.put("page", page);
                params.put("page_size", page_size);
                // The parameter rangge is sent under the key range.
                params.put("range", rangge);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (handler != null && callback != null) {
                final FCBizConfig config = FCBizConfig.getInstance();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final String info = FCRequestUtil.post(context, config.getmNearUserApi(), config.getApiVer(), config.getAppName(), params);
                        // decodeNearUserInfo is called even when info is null, and whatever it
                        // returns, null included, is passed to the callback.
                        final NearUserInfo nearUserInfo = NearUserInfo.decodeNearUserInfo(context, info);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.callback(nearUserInfo);
                            }
                        });
                    }
                });
                t.start();
            }
        }
    }
}
