/*
 * Wraps the AV SDK context in a single shared instance. loginAudioChat must succeed before
 * anything else: until then mAvContext is null and every other call does nothing or returns null
 * or -1. enterRoom also starts listening for headset plugging, and exit stops that listening,
 * leaves the room and drops the context. SDK callbacks are forwarded to whichever listener the
 * page has set; a listener that is null is skipped.
 */
package cn.garmevio.live.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.tencent.av.sdk.AVAudioCtrl;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;

/**
 * 腾讯音视频sdk管理类: signs in to the AV SDK, enters and leaves the chat room, turns the camera
 * (the page's own frames, sent as external capture) and the microphone on and off, and tells the
 * page through its listeners.
 */
public class AVChatManger {
    /** 房间进入、退出及成员更新 */
    public interface OnRoomListener extends AVRoomMulti.EventListener {
    }

    /**
     * Receives the login result code, where 0 means success.
     */
    public interface OnLoginResultConnectCallBack {
        void onLoginResult(int result);
    }

    /**
     * Receives the result of switching external capture on or off.
     */
    public interface ExternalCaptureCompleteCallback {
        void onComplete(boolean enable, int result);
    }

    /** 耳机插拔时的音频输出模式 (AVAudioCtrl.OUTPUT_MODE_HEADSET / OUTPUT_MODE_SPEAKER) */
    public interface OnAudioOutputModeListener {
        /**
         * Called on each headset plug broadcast with the output mode to use.
         */
        void onOutputModeChange(int outputMode);
    }

    public interface MicChangeListenner {
        /**
         * Called only after the SDK has accepted a microphone change.
         */
        void micChange(Boolean mic);
    }

    /** I420, the format of the frames the page sends */
    private static final int COLOR_FORMAT_I420 = 0;
    /**
     * The video source type passed along with every frame sent through videowriteframe.
     */
    private static final int VIDEO_SRC_TYPE_CAMERA = 1;

    /**
     * The one instance, created by getInstance.
     */
    private static AVChatManger sInstance;

    private final Context mContext;
    private AVContext mAvContext;
    private OnRoomListener mOnRoomListener;
    private OnLoginResultConnectCallBack mOnLoginResultConnectCallBack;
    private ExternalCaptureCompleteCallback mExternalCaptureCompleteCallback;
    private OnAudioOutputModeListener mOnAudioOutputModeListener;
    private MicChangeListenner mMicChangeListenner;
    /**
     * Only stored and returned here.
     */
    private int mNetType;
    /**
     * Guards against registering the receiver twice and against unregistering one that is not
     * registered, which Android rejects.
     */
    private boolean mHeadsetReceiverOn = false;

    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mOnAudioOutputModeListener != null) {
                // The headset plug broadcast's "state" extra is 1 when a headset is plugged in;
                // any other value picks the speaker.
                mOnAudioOutputModeListener.onOutputModeChange(intent.getIntExtra("state", 0) == 1
                        ? AVAudioCtrl.OUTPUT_MODE_HEADSET : AVAudioCtrl.OUTPUT_MODE_SPEAKER);
            }
        }
    };

    private AVChatManger(Context context) {
        // The application context is kept so that the singleton holds no Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance.
     */
    public static synchronized AVChatManger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AVChatManger(context);
        }
        return sInstance;
    }

    public void setOnRoomListener(OnRoomListener listener) {
        mOnRoomListener = listener;
    }

    public void setOnLoginResultConnectCallBack(OnLoginResultConnectCallBack callBack) {
        mOnLoginResultConnectCallBack = callBack;
    }

    public void setmExternalCaptureCompleteCallback(ExternalCaptureCompleteCallback callback) {
        mExternalCaptureCompleteCallback = callback;
    }

    public void setOnAudioOutputModeListener(OnAudioOutputModeListener listener) {
        mOnAudioOutputModeListener = listener;
    }

    public void setMicChangeListenner(MicChangeListenner listener) {
        mMicChangeListenner = listener;
    }

    public boolean hasAVContext() {
        return mAvContext != null;
    }

    public AVContext getAvContext() {
        return mAvContext;
    }

    public AVRoomMulti getRoom() {
        // Null before login or after exit.
        return mAvContext != null ? mAvContext.getRoom() : null;
    }

    public AVEndpoint getMultiEndpoint(String identifier) {
        AVRoomMulti room = getRoom();
        return room != null ? room.getEndpointById(identifier) : null;
    }

    /**
     * 登陆腾讯云: the result (0 = success) goes to OnLoginResultConnectCallBack; a failed login
     * leaves no context behind.
     */
    public void loginAudioChat(String identifier, int appid, String accountType, String appid3rd, String sig) {
        AVContext.StartParam param = new AVContext.StartParam();
        param.sdkAppId = appid;
        param.accountType = accountType;
        param.appIdAt3rd = appid3rd;
        param.identifier = identifier;
        param.userSig = sig;
        // Each call creates a new context and stores it before the result is known.
        mAvContext = AVContext.createInstance(mContext);
        mAvContext.start(param, new AVContext.StartCompleteCallback() {
            @Override
            protected void OnComplete(int result) {
                // A failed login clears the context, so hasAVContext is false and later calls do
                // nothing.
                if (result != 0) {
                    mAvContext = null;
                }
                if (mOnLoginResultConnectCallBack != null) {
                    mOnLoginResultConnectCallBack.onLoginResult(result);
                }
            }
        });
    }

    /**
     * 进入房间: the page's OnRoomListener hears the result and the members.
     */
    public void enterRoom(int roomNum) {
        if (mAvContext == null) {
            return;
        }
        // The room result and its members go to the listener set at this moment; a listener set
        // later is not passed to the SDK.
        mAvContext.enterRoom(roomNum, mOnRoomListener);
        // The headset receiver is registered on the first entry only.
        if (!mHeadsetReceiverOn) {
            mContext.registerReceiver(mHeadsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
            mHeadsetReceiverOn = true;
        }
    }

    /** 打开摄像头 */
    public void startVideo() {
        enableCapture(true);
    }

    /** 关闭摄像头 */
    public void stopVideo() {
        enableCapture(false);
    }

    private void enableCapture(boolean enable) {
        if (mAvContext == null) {
            return;
        }
        // The SDK reports the outcome asynchronously to ExternalCaptureCompleteCallback.
        mAvContext.getVideoCtrl().enableExternalCapture(enable, new AVVideoCtrl.EnableExternalCaptureCompleteCallback() {
            @Override
            protected void onComplete(boolean enable, int result) {
                if (mExternalCaptureCompleteCallback != null) {
                    mExternalCaptureCompleteCallback.onComplete(enable, result);
                }
            }
        });
    }

    /** 打开麦克风 */
    public void setMic(boolean on) {
        changeMic(on);
    }

    /** 关闭麦克风 */
    public void stopMic(boolean on) {
        changeMic(on);
    }

    private void changeMic(boolean on) {
        // The listener hears about the change only if enableMic returns true.
        if (mAvContext != null && mAvContext.getAudioCtrl().enableMic(on) && mMicChangeListenner != null) {
            mMicChangeListenner.micChange(on);
        }
    }

    public void setOutputMode(int outputMode) {
        if (mAvContext != null) {
            mAvContext.getAudioCtrl().setAudioOutputMode(outputMode);
        }
    }

    public void setNetType(int netType) {
        mNetType = netType;
    }

    public int getNetType() {
        return mNetType;
    }

    /** 发送一帧本地视频 (I420) */
    public int videowriteframe(byte[] data, int len, int width, int height, int rotation) {
        // Returns -1 when not logged in; otherwise returns the SDK's result for the frame.
        if (mAvContext == null) {
            return -1;
        }
        return mAvContext.getVideoCtrl().fillExternalCaptureFrame(data, len, width, height, rotation, COLOR_FORMAT_I420, VIDEO_SRC_TYPE_CAMERA);
    }

    /**
     * 退出房间并注销: the OnRoomListener hears onExitRoomComplete; the next chat signs in again.
     */
    public void exit() {
        // The receiver is removed even when there is no context.
        if (mHeadsetReceiverOn) {
            mContext.unregisterReceiver(mHeadsetReceiver);
            mHeadsetReceiverOn = false;
        }
        if (mAvContext != null) {
            // The room is left only if one was entered. The context is then stopped and dropped,
            // so the next chat must log in again.
            if (mAvContext.getRoom() != null) {
                mAvContext.exitRoom();
            }
            mAvContext.stop();
            mAvContext = null;
        }
    }
}
