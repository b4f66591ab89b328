/*
 * Process-wide singleton that fans network events out to its registered listeners. init registers
 * a broadcast receiver for connectivity changes. The receiver reports connected only when the
 * active network is available and in the connected state, and disconnected otherwise. Other
 * classes can also push events directly through the notify methods, such as connection progress
 * text. destroy unregisters the receiver and clears all listeners. It needs a prior init on a
 * context, because unregistering a receiver that was never registered throws.
 */
package cn.garmevio.message.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.garmevio.msglib.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络连接监听器
 */
public class NetWorkObserver {
    private NetWorkObserver.NetWorkBroadcastReceiver mNetworkReceiver;
    private final List<NetWorkListener> mNetWorkListener = new ArrayList<>();

    /**
     * The holder class loads on the first getInstance call, which creates the instance lazily. The
     * JVM runs class initialization once, so only one instance is ever created.
     */
    private static class SingleHolder {
        private static NetWorkObserver INSTANCE = new NetWorkObserver();
    }

    private NetWorkObserver(){}

    public static NetWorkObserver getInstance() {
        return SingleHolder.INSTANCE;
    }

    public void init(Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each call creates and registers a new receiver and overwrites this field. destroy
        // unregisters only the receiver stored last.
        mNetworkReceiver = new NetWorkObserver.NetWorkBroadcastReceiver();
        context.registerReceiver(mNetworkReceiver, intentFilter);
    }

    public void destroy(Context context) {
        context.unregisterReceiver(mNetworkReceiver);
        if(mNetWorkListener.size() > 0) {
            mNetWorkListener.clear();
        }
    }

    public interface NetWorkListener {
        void onNetWorkDisConnected();
        void onNetWorkConnected();
        void onConnectResult(String msg, boolean isEnable);
    }

    public void registerListener(NetWorkListener listener) {
        // Duplicates are detected with equals, so a listener registered twice still gets each
        // event once.
        if(!mNetWorkListener.contains(listener)) {
            mNetWorkListener.add(listener);
        }
    }

    public void unRegisterListener(NetWorkListener listener) {
        if(mNetWorkListener.contains(listener)) {
            mNetWorkListener.remove(listener);
        }
    }

    public void notifyNetWorkConnected() {
        // The list is iterated directly. A listener must not register or unregister from inside a
        // callback, or the ArrayList iterator throws ConcurrentModificationException.
        for(NetWorkListener listener : mNetWorkListener) {
            if(listener != null) {
                listener.onNetWorkConnected();
            }
        }
    }

    public void notifyNetWorkDisconnected() {
        for(NetWorkListener listener : mNetWorkListener) {
            if(listener != null) {
                listener.onNetWorkDisConnected();
            }
        }
    }

    public void notifyConnectingResult(String msg, boolean isEnable) {
        for(NetWorkListener listener : mNetWorkListener) {
            if(listener != null) {
                listener.onConnectResult(msg, isEnable);
            }
        }
    }

    /**
     * 广播
     */
    public class NetWorkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts with any other action are ignored.
            if(!StrUtils.isEmpty(action) && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Having no active network is treated the same as having a network that is not
                // connected.
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if(info != null) {
                    if(info.isAvailable() && (info.getState() == NetworkInfo.State.CONNECTED)) {
                        NetWorkObserver.this.notifyNetWorkConnected();
                    } else {
                        NetWorkObserver.this.notifyNetWorkDisconnected();
                    }
                } else {
                    NetWorkObserver.this.notifyNetWorkDisconnected();
                }
            }
        }
    }
}
