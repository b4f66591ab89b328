/*
 * Fetches a fresh MQTT token on the IntentService worker thread when it is started with
 * KEY_REFRESH_FORCE set to true. A successful token is stored in Constant.mqttAuth and the
 * persisted MQTT_TOKEN tag, and ACTION_REFRESH_IM_COMPLETE is broadcast. A 205 reply sends the
 * logout broadcast. The static running flag is exposed through getIsRunning and setIsRunning, and
 * every path through refreshToken clears it.
 */
package cn.garmevio.message.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.garmevio.facechatlib.IM.entity.FCIMInfo;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.msglib.utils.StrUtils;

public class RequestIMTokenService extends IntentService {
    public static final String ACTION_REFRESH_IM_COMPLETE = "action_refresh_im_complete";
    public static final String KEY_REFRESH_FORCE = "key_force_refresh";
    private String mUser_id = null;
    private String mAccess_token = null;
    private String mResult = null;
    private boolean mIsForce = false;
    /**
     * Static, so it is shared across instances and read by callers without a service reference.
     */
    private static boolean mIsRunning = false;

    public RequestIMTokenService() {
        super("RequestIMService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without the extra, or with false, does nothing and leaves mIsRunning
        // unchanged.
        mIsForce = intent.getBooleanExtra(KEY_REFRESH_FORCE, false);
        if (mIsForce) {
            Log.w("call", "in RequestService");
            refreshToken(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    public static boolean getIsRunning() {
        return mIsRunning;
    }

    public static void setIsRunning(boolean IsRunning) {
        mIsRunning = IsRunning;
    }

    public void refreshToken(boolean flag) {
        if (flag) {
            mUser_id = FCTagMgr.GetTagValue(this, FCTags.USER_ID);
            mAccess_token = FCTagMgr.GetTagValue(this, FCTags.ACCESS_TOKEN);
            if (!StrUtils.isEmpty(mUser_id) && !StrUtils.isEmpty(mAccess_token)) {
                // 请求失败时每隔1.5秒重试，直到拿到结果
                FCIMInfo imInfo = FCIMBiz.getImToken(this, mUser_id, mAccess_token);
                // Blocks the worker thread and does not return while getImToken keeps returning
                // null; later intents queue behind it.
                while (imInfo == null) {
                    imInfo = FCIMBiz.getImToken(this, mUser_id, mAccess_token);
                    if (imInfo == null) {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Code 0 stores the token only if IMEntryToStr yields a string; otherwise there is
                // no store and no broadcast, but the flag is still cleared.
                if (imInfo.mCode == 0) {
                    mResult = FCIMBiz.IMEntryToStr(imInfo);
                    if (mResult != null) {
                        Constant.mqttAuth = mResult;
                        // Saving the token lets BackgroundMsgService.connectToServer read it from
                        // the tag when the static value is empty.
                        FCTagMgr.SetTagValue(this, FCTags.MQTT_TOKEN, mResult);
                        FCTagMgr.Save(this);
                        Log.w("mqtt", "get new mqtt : " + mResult);
                        Intent intent = new Intent(ACTION_REFRESH_IM_COMPLETE);
                        sendBroadcast(intent);
                    }
                    setIsRunning(false);
                    return;
                } else if (imInfo.mCode == 205) {
                        MsgUtils.sendLogOutBroadCast(this);
                        setIsRunning(false);
                        return;
                }
                else {
                    setIsRunning(false);
                }
            } else {
                setIsRunning(false);
            }
        }
        // Also reached when refreshToken is called with false.
        setIsRunning(false);
    }
}
