/*
 * Makes sure a token-expiry logout is announced only once. The first caller of either send method
 * records the expiry, the time and the sent flag in FCTagMgr, saves them, and broadcasts
 * ACTION_USER_TOKEN_EXPIRE with an app or IM logout type. Both methods share one flag, so after
 * either has fired the other stays silent until resetValue clears it.
 */
package cn.garmevio.facechatlib.utis;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 某些类似请求（比如刷新token等）因失败，无法完成某项任务
 * 需要弹窗提示重新登陆，然后确保多个请求接二连三地来时，只会提示一次
 */
public class MsgUtils {

    private static final Object mSyncObj = new Object();
    private static AtomicBoolean mHaveSendBroadcast = new AtomicBoolean(false);

    public static void sendLogOutBroadCast(Context context) {
        // The plain read skips the usual case cheaply, and compareAndSet then lets exactly one of
        // several racing callers through.
        if (mHaveSendBroadcast.get()) return;
        if (mHaveSendBroadcast.compareAndSet(false, true)) {
            FCTagMgr.SetTagValue(context, FCTags.IS_USER_TOKEN_EXPIRE, "true");
            long log_out_time = System.currentTimeMillis();
            FCTagMgr.SetTagValue(context, FCTags.LOGOUT_TIME_STAMP, log_out_time + "");
            FCTagMgr.SetTagValue(context, FCTags.LOGOUT_BROADCAST_IS_SEND_BROADCAST, "true");
            // Saving before sendBroadcast means the stored tags already record the expiry when
            // receivers get the intent.
            FCTagMgr.Save(context);
            Intent choiceHit = new Intent(FCTags.ACTION_USER_TOKEN_EXPIRE);
            choiceHit.putExtra(FCTags.LOGOUT_TYPE, FCTags.LOGOUT_TYPE_APP);
            context.sendBroadcast(choiceHit);
        }
    }


    public static void sendIMLogOutBroadCast(Context context) {
        if (mHaveSendBroadcast.get()) return;
        if (mHaveSendBroadcast.compareAndSet(false, true)) {
            FCTagMgr.SetTagValue(context, FCTags.IS_USER_TOKEN_EXPIRE, "true");
            long log_out_time = System.currentTimeMillis();
            FCTagMgr.SetTagValue(context, FCTags.LOGOUT_TIME_STAMP, log_out_time + "");
            FCTagMgr.SetTagValue(context, FCTags.LOGOUT_BROADCAST_IS_SEND_BROADCAST, "true");
            FCTagMgr.Save(context);
            Intent choiceHit = new Intent(FCTags.ACTION_USER_TOKEN_EXPIRE);
            choiceHit.putExtra(FCTags.LOGOUT_TYPE, FCTags.LOGOUT_TYPE_IM);
            context.sendBroadcast(choiceHit);
        }
    }

    public static void resetValue() {
        mHaveSendBroadcast.set(false);
    }

    public static boolean getValue() {
        return mHaveSendBroadcast.get();
    }

    private static boolean isNeedSendBroadcast(Context context) {
        boolean isNeedSend = true;
        String logoutBroadcastSend
                = FCTagMgr.GetTagValue(context, FCTags.LOGOUT_BROADCAST_IS_SEND_BROADCAST);
        // Returns true when the tag is missing, empty, or holds anything other than exactly
        // "true".
        isNeedSend = TextUtils.isEmpty(logoutBroadcastSend) || !logoutBroadcastSend.equals("true");
        return isNeedSend;
    }

}
