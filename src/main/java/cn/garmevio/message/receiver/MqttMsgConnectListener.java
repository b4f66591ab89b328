/*
 * Receives MQTT connection events, keeps the shared connected flag on FCMQChatUti in step, and
 * turns each event into a notification through NetWorkObserver. Connecting and reconnecting post a
 * waiting message with enable false. A finished attempt posts the same message with enable true if
 * it failed or the device has no network; otherwise it posts a connected notice. The context from
 * setNecessaryElement is used only for the device network check.
 */
package cn.garmevio.message.receiver;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.mqtt.MQTTConnection;
import cn.garmevio.utils.NetWorkUtils;

/**
 * 通讯连接
 */
public class MqttMsgConnectListener implements MQTTConnection.ConnectListener {

    private Context mContext;
    private LinearLayout mLLTip = null;
    private TextView mMsgTip = null;

    public void setNecessaryElement(Context context, LinearLayout lltip, TextView msgTip) {
        this.mContext = context;
        this.mLLTip = lltip;
        this.mMsgTip = msgTip;
    }


    public void setNecessaryElement(Context context){
        this.mContext = context;
    }
    private boolean isCanRefreshView() {
        return mContext != null && mLLTip != null && mMsgTip != null;
    }

    private boolean hasContext() {
        return mContext != null;
    }

    /**
     * After this, connect results are judged by the success flag alone, since there is no context
     * for the network check.
     */
    public void resetViewState() {
        mContext = null;
        mLLTip = null;
        mMsgTip = null;
    }

    @Override
    public void onConnectLost(boolean requestMobRegister) {
        // Only the flag changes here; no listener is told about the lost connection.
        FCMQChatUti.getInstance().mIsConnected = false;
    }

    @Override
    public void onAutoReconnecting() {
        NetWorkObserver.getInstance().notifyConnectingResult("网络连接中...", false);
    }

    @Override
    public void onAutoReconnected(final boolean success) {
        FCMQChatUti.getInstance().mIsConnected = success;
        // The device network check comes first. A successful reconnect while the device has no
        // network is therefore still reported as connecting.
        if (hasContext() && !NetWorkUtils.isNetworkConnected(mContext)) {
            NetWorkObserver.getInstance().notifyConnectingResult("网络连接中...", true);
        } else if (!success) {
            NetWorkObserver.getInstance().notifyConnectingResult("网络连接中...", true);
        } else {
            NetWorkObserver.getInstance().notifyNetWorkConnected();
        }
    }

    @Override
    public void onConnecting() {
        NetWorkObserver.getInstance().notifyConnectingResult("网络连接中...", false);
    }

    @Override
    public void onConnected(final boolean success) {
        FCMQChatUti.getInstance().mIsConnected = success;
        if (hasContext() && !NetWorkUtils.isNetworkConnected(mContext)) {
            NetWorkObserver.getInstance().notifyConnectingResult("网络连接中...", true);
        } else if (!success) {
            NetWorkObserver.getInstance().notifyConnectingResult("网络连接中...", true);
        } else {
           NetWorkObserver.getInstance().notifyNetWorkConnected();
        }
    }
}
