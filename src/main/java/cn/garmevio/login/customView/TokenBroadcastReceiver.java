/*
 * Handles three broadcast actions. For token expiry, it turns the logout type into "APP", "IM" or
 * "未知" and logs it. Unless the skip condition below holds, it closes the MQTT connection, calls
 * onPause on a camera page's GL surface view, and dismisses any warning dialog on the top page. It
 * then shows a TokenExpireDialog and sets TokenExpireFragment's showing flag. The IM-refresh
 * action re-initialises the chat helper on MainActivity.main, and the connectivity action inspects
 * the active network.
 */
package cn.garmevio.login.customView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.garmevio.camera.CameraPage;
import cn.garmevio.camera.EditPage;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework.MyFramework;
import cn.garmevio.login.utils.LogManagerUtil;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.utils.StrUtils;

public class TokenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 接收广播 登录已过期
        final String action = intent.getAction();
        // The isEmpty check guards only this branch; the later branches call action.equals
        // directly.
        if (!StrUtils.isEmpty(action) && action.equals("face_chat_action_token_expire")) {

            String log_out_type = intent.getStringExtra("log_out_type");
            // "log_out_type_app" maps to "APP" and "log_out_type_im" to "IM"; a missing or any
            // other value maps to "未知".
            if (!StrUtils.isEmpty(log_out_type) && log_out_type.equals("log_out_type_app")) {
                log_out_type = "APP";
            } else if (!StrUtils.isEmpty(log_out_type) && log_out_type.equals("log_out_type_im")) {
                log_out_type = "IM";
            } else {
                log_out_type = "未知";
            }
            String mqtt = FCTagMgr.GetTagValue(context, FCTags.MQTT_TOKEN);

            Log.w("msg", "登录已过期 type: " + log_out_type);
            // Only whether the MQTT token is set gets logged, not its value.
            Log.w("msg", "登录已过期: mqtt" + (StrUtils.isEmpty(mqtt) ? "empty" : "set"));

            String is_send = FCTagMgr.GetTagValue(context, "logout_broadcast_is_send_broadcast");

            // Skips showing a dialog only when the tag is "true" and an expire dialog is already
            // showing (TokenExpireFragment's flag). If either condition fails, a new dialog is shown.
            if (StrUtils.isEmpty(is_send) || !is_send.equals("true") || !TokenExpireFragment.getIsShowing()) {

                String[] phoneNumA = new String[1];
                phoneNumA[0] = FCTagMgr.GetTagValue(context, FCTags.ACCOUNT);

                // This timestamp is passed to the dialog only for non-APP types, where it is shown
                // as the time of the other login.
                long log_out_time = System.currentTimeMillis();

                // 关闭Mqtt连接
                LogManagerUtil.closeMqtt(context);

                // 关闭相机
                IPage page = MyFramework.GetTopPage();
                // Only CameraPage and EditPage tops are handled. Each warning dialog is dismissed
                // and its field nulled so it is not reused, and any other page is left as it is.
                if (page != null) {
                    if (page instanceof CameraPage) {
                        // 当前页面为相机页
                        ((CameraPage) page).mCameraGLSurfaceView.onPause();
                        if (((CameraPage) page).warnDialog != null) {
                            ((CameraPage) page).warnDialog.dismiss();
                            ((CameraPage) page).warnDialog = null;
                        }
                    } else if (page instanceof EditPage) {
                        if (((EditPage) page).warnDialog != null) {
                            ((EditPage) page).warnDialog.dismiss();
                            ((EditPage) page).warnDialog = null;
                        }
                    }
                }

                Log.w("expire", "in TokenReceiver time is: " + System.currentTimeMillis());

                TokenExpireDialog dialog;
                // "APP" gives LOG_OUT_OFF_LINE with time 0, and the dialog shows a fixed message.
                // "IM" and "未知" both give LOG_OUT_ON_LINE with the current time; for example, a
                // broadcast received at 14:05 today shows hour 14, minute 5.
                if (log_out_type.equals("APP")) {
                    dialog = TokenExpireDialog.getInstance(context, phoneNumA[0], 0, TokenExpireDialog.LOG_OUT_OFF_LINE);
                } else {
                    dialog = TokenExpireDialog.getInstance(context, phoneNumA[0], log_out_time, TokenExpireDialog.LOG_OUT_ON_LINE);
                }

                dialog.show();
                // The flag is set after show, so a later broadcast is skipped while this dialog is
                // up, but only if the is_send tag is "true".
                TokenExpireFragment.setIsShowing(true);
            }

        } else if (action.equals("action_refresh_im_complete")) {

            // IM刷新完成后 重新初始化
            FCMQChatUti.getInstance().init(MainActivity.main, true);

        } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // 有网络连接
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // None of these branches acts yet, so a connectivity change currently has no effect.
            if (networkInfo != null && networkInfo.isAvailable()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    // 仅数据网络时 暂无处理
                    if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    }
                }
            }
        }
    }
}
