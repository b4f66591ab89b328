/*
 * Saves and fetches the user's QR code settings through the server API. Both methods first check
 * the network and only show a toast when there is none. They then build JSON parameters from the
 * stored "user_id" and "access_token" tags and post them on a new background thread. The decoded
 * reply is delivered through the callback on the given Handler's thread. No request is made when
 * the handler or the callback is null.
 */
package cn.garmevio.qrcode.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.contacts.entity.BaseEntityInfo;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.qrcode.entity.GetQRcodeBean;
import cn.garmevio.utils.NetWorkUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QrcodeBiz {
    /**
     * The style and picture are sent as strings. The callback receives whatever
     * BaseEntityInfo.decodeBaseEntityInfo returns for the reply.
     */
    public static void setQrcodeToOnline(final Context context, String qr_code_style, String qr_code_picture, final Handler handler, final RequestCallback<BaseEntityInfo> callback) {
        if (!NetWorkUtils.isNetworkConnected(context)) {
            // With no network the callback is never invoked, so callers must not wait on it to
            // reset their UI.
            Toast.makeText(context, "暂无网络连接", Toast.LENGTH_SHORT).show();
        } else {
            String user_id = FCTagMgr.GetTagValue(context, "user_id");
            String access_token = FCTagMgr.GetTagValue(context, "access_token");
            final JSONObject params = new JSONObject();
            try {
                params.put("user_id", user_id);
                params.put("access_token", access_token);
                params.put("qr_code_style", qr_code_style);
                params.put("qr_code_picture", qr_code_picture);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This check runs after the parameters are built. A null handler or callback makes the
            // method return silently, with no request and no toast.
            if (handler == null || callback == null) return;
            final FCBizConfig config = FCBizConfig.getInstance();
            // The blocking post runs on its own thread, and handler.post hands the decoded result
            // back to the handler's looper, so the callback can safely touch views when the
            // handler belongs to the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String info = FCRequestUtil.post(context, config.getmSetQrcodeApi(), config.getApiVer(), config.getAppName(), params);
                    final BaseEntityInfo out = BaseEntityInfo.decodeBaseEntityInfo(context, info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(out);
                        }
                    });
                }
            }).start();
        }
    }


    /**
     * The callback receives null when decodeGetQRcodeBean returns null, for example on a
     * logged-out reply (code 205) or malformed JSON, so callers must handle a null bean.
     */
    public static void getQrcodeFromOnline(final Context context, final Handler handler, final RequestCallback<GetQRcodeBean> callback) {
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
            if (handler == null || callback == null) return;
            final FCBizConfig config = FCBizConfig.getInstance();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String info = FCRequestUtil.post(context, config.getmGetQrcodeApi(), config.getApiVer(), config.getAppName(), params);
                    // Decoding happens on the worker thread, so for code 205 the log-out broadcast
                    // is sent from there before the null result is posted.
                    final GetQRcodeBean getQRcodeBean = GetQRcodeBean.decodeGetQRcodeBean(context, info);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(getQRcodeBean);
                        }
                    });
                }
            }).start();
        }
    }

}
