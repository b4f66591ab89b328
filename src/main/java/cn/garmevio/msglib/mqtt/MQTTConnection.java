/*
 * Keeps one MQTT client session over TLS with a client keystore, reconnects after loss or network
 * changes, and passes incoming payloads to a ReceiveListener. connectToSever sets the client id
 * and runs the blocking retry loop in connect(int). Each attempt calls connect(String), which
 * tears down the old client, builds options, connects, and subscribes to the id topic and a
 * per-session topic. Paho calls connectionLost and messageArrived; connectionLost and the
 * connectivity receiver both start autoReconnect threads that rerun the same loop. The flags
 * mClosed, mConnecting, mAutoConnecting and mIsForceOffline are shared across these threads and
 * decide whether a reconnect happens. ConnectListener callbacks are posted to the main looper.
 */
package cn.garmevio.msglib.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import cn.garmevio.facechat.R;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.ByteUtils;
import cn.garmevio.msglib.utils.Constant;
import cn.garmevio.msglib.utils.PLog;
import cn.garmevio.msglib.utils.ZipHelper;

import java.security.KeyStore;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.IMqttClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Description mqtt连接
 */

public class MQTTConnection implements MqttCallback {
    /**
     * Sessions start clean, messages use QoS 1, and publishes are not retained.
     */
    public static final boolean MQTT_CLEAN_START = true;
    public static final int MQTT_QUALITY_OF_SERVICE = 1;
    public static final boolean MQTT_RETAINED_PUBLISH = false;
    public static MqttClientPersistence MQTT_PERSISTENCE = null;
    /**
     * Read at each connect as the keep-alive interval in seconds. It is static, so
     * setKeepAliveTime changes it for every instance.
     */
    public static int MQTT_KEEP_ALIVE = 10;
    public static final int[] MQTT_QUALITIES_OF_SERVICE = { MQTT_QUALITY_OF_SERVICE };
    /**
     * Milliseconds to wait between failed attempts in the retry loop.
     */
    public static final int RECONNECT_INTERVAL = 2000;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private String mClientId;
    private IMqttClient mMqttClient = null;
    private boolean mAutoReconnect = false;
    private ConnectListener mConnectListener;
    private ReceiveListener mReceiveListener;
    private boolean mConnecting = false;
    /**
     * Volatile because disconnect writes it on the caller's thread while the retry loop and the
     * receiver read it on other threads.
     */
    private volatile boolean mClosed = false;
    /**
     * Set by a force_offline message so that the connectionLost which follows neither reconnects
     * nor reports. It is cleared at the next connect attempt.
     */
    private boolean mIsForceOffline = false;
    private Context mContext = null;
    private String mHostForWifi = null;
    private String mHostForMobile = null;
    /**
     * Prevents a second reconnect thread from starting while one is still running.
     */
    private boolean mAutoConnecting = false;

    private NetworkBroadcastReceiver mReceiver;   // 注册广播接收器

    public MQTTConnection(Context context, String brokerHostForMobile, String brokerHostForWifi) throws MqttException {
        mReceiver = new NetworkBroadcastReceiver();

        mContext = context;
        mHostForWifi = brokerHostForWifi;
        mHostForMobile = brokerHostForMobile;
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered here and is unregistered only by disconnect.
        mReceiver.registerReceiver(context, myIntentFilter);
    }

    /**
     * Blocks the calling thread until connected, because the retry limit is Integer.MAX_VALUE;
     * only a disconnect or an interrupt ends the loop earlier. For example, initTopic "42" gives
     * the client id "client/42".
     */
    public boolean connectToSever(String initTopic) {
        mClosed = false;
        mClientId = "client/" + initTopic;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnectListener != null) {
                    mConnectListener.onConnecting();
                }
            }
        });

        final boolean connected = connect(Integer.MAX_VALUE);

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mConnectListener) {
                    mConnectListener.onConnected(connected);
                }
            }
        });

        return connected;
    }

    public boolean isConnected() {
        boolean isConnected = false;
        if (mMqttClient != null) {
            isConnected = mMqttClient.isConnected();
        }

        return isConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public void setAutoReconnect(boolean autoReconnect) {
        mAutoReconnect = autoReconnect;
    }

    public void setConnectListener(ConnectListener l) {
        mConnectListener = l;
    }

    public void setReceiveListener(ReceiveListener l) {
        mReceiveListener = l;
    }

    /**
     * Takes effect at the next connect, for all instances.
     */
    public void setKeepAliveTime(int time) {
        MQTT_KEEP_ALIVE = time;
    }

    public void disconnect() {
        // mClosed is set before taking the lock so that a running retry loop, which holds this
        // monitor, sees it and stops after its current attempt. disconnect then waits for that
        // loop to release the monitor.
        mClosed = true;
        synchronized (this) {
            try {
                // After this, network changes no longer trigger reconnects, even if connectToSever
                // is called again.
                mReceiver.unregisterReceiver();
                if (mMqttClient != null) {
                    mMqttClient.setCallback(null);
                    PLog.out("mhd", "disconnecting");
                    // Allows up to 5000 ms for in-flight work to finish before disconnecting.
                    mMqttClient.disconnect(5 * 1000);
                    PLog.out("mhd", "disconnected");
                }
            } catch (MqttException e) {
                PLog.out("mhd", e.getMessage());
            }
        }
    }

    @Deprecated
    public boolean publishToTopic(String topicName, String message) {
        // The topic gets a "client/android/" prefix, and the payload is encoded with the platform
        // default charset.
        topicName = "client/android/" + topicName;
        if (mMqttClient != null && mMqttClient.isConnected()) {
            try {
                mMqttClient.publish(topicName, message.getBytes(), MQTT_QUALITY_OF_SERVICE, MQTT_RETAINED_PUBLISH);
            } catch (MqttException e) {
                return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns false when not connected. A failed subscription throws the MqttException from paho.
     */
    public boolean subscribeToTopic(String topicName) throws MqttException {
        if (mMqttClient != null && mMqttClient.isConnected()) {
            String[] topicNames = { topicName };
            mMqttClient.subscribe(topicNames, MQTT_QUALITIES_OF_SERVICE);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Network type 1 (ConnectivityManager.TYPE_WIFI), or a missing mobile host, selects the Wi-Fi
     * host if one is set. Otherwise the mobile host is used, so the result is null only if both
     * are null.
     */
    private String getHost(Context context) {
        String host = mHostForMobile;
        int curNetworkType = getNetworkType(context);
        // wifi网络或没有移动网络地址时使用wifi地址
        if (1 == curNetworkType || null == host) {
            if (null != mHostForWifi) {
                host = mHostForWifi;
            }
        }

        return host;
    }

    /**
     * Returns -1 when there is no context or no active network.
     */
    public static int getNetworkType(Context context) {
        int type = -1;
        NetworkInfo ni = null;
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            ni = cm.getActiveNetworkInfo();
        }
        if (ni != null) {
            type = ni.getType();
        }

        return type;
    }

    /**
     * mMqttClient 连接
     */
    private boolean connect(String clientId) {
        // Cleared on each attempt so a force_offline flag from an earlier session cannot suppress
        // connectionLost handling.
        mIsForceOffline = false;
        // The old client is disconnected and closed before a new one is created. Errors are
        // ignored so that a broken client does not block the new attempt.
        if (mMqttClient != null) {
            try {
                if (mMqttClient.isConnected()) {
                    mMqttClient.setCallback(null);
                    PLog.out("conect-disconnecting");
                    mMqttClient.disconnect();
                    PLog.out("conect-disconnected");
                }
                mMqttClient.close();
            } catch (Exception e) {

            }
        }

        PLog.out("connecting");
        long curTime = System.currentTimeMillis();
        boolean isConnected = false;
        try {
            // Create and set up our MQTT connection options
            MqttConnectOptions connOpts = new MqttConnectOptions();
            try {
                // The BKS client keystore from a raw resource feeds the KeyManagerFactory, so TLS
                // presents a client certificate. The null trust managers make SSLContext use the
                // platform default trust.
                KeyStore ks = KeyStore.getInstance("BKS");
                ks.load(mContext.getResources().openRawResource(R.raw.client), "KEYSTORE_PASSWORD".toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
                kmf.init(ks, "KEYSTORE_PASSWORD".toCharArray());
                KeyManager[] km = kmf.getKeyManagers();

                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(km, null, null);
                SocketFactory factory = sslContext.getSocketFactory();

                connOpts.setSocketFactory(factory);
                // The username is the client id, the password comes from Constant.mqttAuth, and
                // the connect timeout is 10 seconds.
                connOpts.setUserName(clientId);
                char[] password = Constant.mqttAuth.toCharArray();
                connOpts.setPassword(password);
                connOpts.setCleanSession(MQTT_CLEAN_START);
                connOpts.setKeepAliveInterval(MQTT_KEEP_ALIVE);
                connOpts.setConnectionTimeout(10);

            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown so that the outer catch returns false for any setup error.
                throw e;
            }
            String mqttConnSpec = getHost(mContext);
            PLog.out(mqttConnSpec);

            // The paho client id is the client id plus "/app/" plus the attempt's start time, such
            // as "client/42/app/123456". It is new on each attempt, and the same string is
            // subscribed to as a topic below.
            mMqttClient = new MqttClient(mqttConnSpec, clientId + "/app/" + curTime, MQTT_PERSISTENCE);
            // Connect to the MQTT broker.
            mMqttClient.connect(connOpts);
        } catch (Exception e) {
            PLog.out("mhd", e.getMessage());
            return false;
        }

        try {
            // The callback is set before subscribing so that messages arriving right after a
            // subscription reach messageArrived.
            mMqttClient.setCallback(this);
            // Both subscriptions must succeed. The short-circuit skips the second if the first
            // returns false.
            if (subscribeToTopic(clientId) && subscribeToTopic(clientId + "/app/" + curTime)) {
                isConnected = true;
            }
        } catch (Exception e) {

        }
        PLog.out("connected:" + isConnected);
        // A session that connected but did not subscribe is dropped, so isConnected() stays false
        // and the retry loop tries again.
        if (!isConnected) {
            try {
                PLog.out("conect-fail-disconnecting");
                mMqttClient.setCallback(null);
                mMqttClient.disconnect();
                PLog.out("conect-fail-disconnected");
            } catch (MqttException e) {

            }
        }
        return isConnected;
    }

    /**
     * Synchronized, so connectToSever and autoReconnect threads run one loop at a time per
     * instance. mConnecting lets the receiver and isConnecting see that a loop is running without
     * taking the lock.
     */
    private synchronized boolean connect(int retryTime) {
        boolean isConnected = false;
        if (!mConnecting) {
            mConnecting = true;
            int count = 0;
            while (!isConnected()) {
                connect(mClientId);
                if (isConnected()) {
                    break;
                }
                count++;
                // The mClosed check happens only between attempts. For example, retryTime 3 gives
                // attempts at roughly 0 s, 2 s and 4 s (plus connect time), and then the loop
                // stops with no further sleep.
                if (count >= retryTime || mClosed) {
                    break;
                }

                if (!isConnected()) {
                    try {
                        Thread.sleep(RECONNECT_INTERVAL);
                    } catch (InterruptedException e) {

                        // An interrupt ends the retries.
                        break;
                    }
                }
            }
            mConnecting = false;
            isConnected = isConnected();
        }

        return isConnected;
    }

    /**
     * Runs the retry loop on a new thread so the calling paho or broadcast thread is not blocked.
     */
    private void autoReconnect(final int retryTime) {
        if (!mAutoConnecting) {
            mAutoConnecting = true;
            Thread reconnectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mConnectListener != null) {
                                mConnectListener.onAutoReconnecting();
                            }
                        }
                    });
                    connect(retryTime);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Results are reported only while the connection is not closed. A
                            // failed reconnect also reports onConnectLost(false).
                            if (mConnectListener != null && !mClosed) {
                                boolean isConnected = isConnected();
                                mConnectListener.onAutoReconnected(isConnected);
                                if (!isConnected) {
                                    mConnectListener.onConnectLost(false);
                                }
                            }
                        }
                    });
                    // Cleared on the worker thread right after posting, possibly before the posted
                    // callbacks run.
                    mAutoConnecting = false;
                }
            });
            reconnectThread.start();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        PLog.out("connectionLost");
        if (!mIsForceOffline) {
            if (mAutoReconnect && !mClosed) {
                // With auto-reconnect on, waits 1 second on the main thread and then starts
                // autoReconnect only if the client is still disconnected.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Detaching the callback stops the old client from calling connectionLost
                        // or messageArrived again.
                        mMqttClient.setCallback(null);
                        if (!mMqttClient.isConnected()) {
                            autoReconnect(Integer.MAX_VALUE);
                        }
                    }
                }, 1000);
            } else {
                if (!mClosed) {
                    // disconnect also unregisters the network receiver, so no reconnects follow
                    // this loss.
                    disconnect();
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mConnectListener != null) {
                            mConnectListener.onConnectLost(false);
                        }
                    }
                });
            }
        }
    }

    /**
     * An inner class, so onReceive can read the outer connection state and mClosed.
     */
    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        /**
         * Keeps the registering context so that unregistering uses the same one.
         */
        private Context mContext;

        public void registerReceiver(Context context, IntentFilter intentFilter) {
            mContext = context;
            mContext.registerReceiver(this, intentFilter);
        }

        public void unregisterReceiver() {
            // The null check makes a second unregister a no-op; Android throws
            // IllegalArgumentException for a receiver that is not registered.
            if (mContext != null) {
                mContext.unregisterReceiver(this);
                mContext = null;
            }
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (!mClosed && intent != null) {
                String action = intent.getAction();
                if (action != null && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) { // 监听网络连接变化
                    int netWorkState = -1;
                    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // 获取当前可用的网络
                    NetworkInfo info = connMgr.getActiveNetworkInfo();
                    // Any available network type counts. -1 means none, so a reconnect starts only
                    // when some network is up.
                    if (info != null && info.isAvailable()) {
                        netWorkState = info.getType();
                    }
                    if (netWorkState != -1) {
                        // Skipped while connected or while a retry loop is already running.
                        if (!isConnected() && !mConnecting) {
                            autoReconnect(Integer.MAX_VALUE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    @Override
    public void messageArrived(final String topic, MqttMessage message) throws Exception {
        if (message != null) {
            byte[] bytes = message.getPayload();
            if (bytes != null) {
                // The payload is decoded with the platform default charset before parsing.
                String msgStr = new String(bytes);
                MQTTChatMsg msg = MQTTNetworkUtils.stringToMsg(msgStr, true);
                if (msg.type.equals("force_offline")) {
                    // Set before paho's connectionLost arrives, so that loss is neither
                    // reconnected nor reported a second time.
                    mIsForceOffline = true;
                    // The thread only posts onConnectLost(true) to the main thread; it does not
                    // close the connection.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            PLog.out("mhd", "forceoffline-disconnecting");
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mConnectListener != null) {
                                        mConnectListener.onConnectLost(true);
                                    }
                                }
                            });
                        }
                    });
                    thread.start();
                }
                // Every payload, including a force_offline one, is forwarded as raw bytes on the
                // paho thread.
                if (mReceiveListener != null) {
                    mReceiveListener.onReceiveMsg(bytes);
                }
            }
        }
    }
    // Not a method of paho's MqttCallback, so the MQTT client never calls it.
    public void subscribeComplete(String topic, byte[] payload) throws Exception {
        if (payload != null) {
            // Under 14 bytes (1 + 8 + 4 + at least 1 byte) there is no batch. Only the sequence
            // number after the qos byte is read, and the listener receives a null array.
            if (payload.length < 14) {
                byte[] peerSeqByte = new byte[8];
                System.arraycopy(payload, 1, peerSeqByte, 0, 8);
                long peerSeq = ByteUtils.byteToLong(peerSeqByte);
                if (mReceiveListener != null) {
                    mReceiveListener.onReceiveHistoryMsg(peerSeq, null);
                }
            } else {
                final byte[] dataBytes = payload;
                // Parsing and decompression run on a new thread, and onReceiveHistoryMsg is called
                // from that thread, not the main one.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (mReceiveListener != null) {
                            int length = dataBytes.length;
                            int start = 0;

                            // 1字节qos + 8字节序号 + 4字节压缩内容长度 + 压缩内容
                            byte[] qosByte = new byte[1];
                            // For example, a 33-byte payload holds qos at 0, the sequence at 1–8,
                            // a length of 20 at 9–12, and 20 compressed bytes at 13–32.
                            System.arraycopy(dataBytes, start, qosByte, 0, qosByte.length);
                            start += qosByte.length;

                            byte[] peerSeqByte = new byte[8];
                            System.arraycopy(dataBytes, start, peerSeqByte, 0, peerSeqByte.length);
                            start += peerSeqByte.length;
                            long lastMsgSeqId = ByteUtils.byteToLong(peerSeqByte);

                            byte[] zlibLengthByte = new byte[4];
                            System.arraycopy(dataBytes, start, zlibLengthByte, 0, zlibLengthByte.length);
                            start += zlibLengthByte.length;
                            int msgLength = ByteUtils.byteToInt(zlibLengthByte);
                            byte[] zlibContent = new byte[msgLength];
                            System.arraycopy(dataBytes, start, zlibContent, 0, msgLength);
                            start += msgLength;
                            // 解压后：4字节消息数，之后每条为4字节长度 + 内容
                            zlibContent = ZipHelper.unZipByte(zlibContent);
                            // For example, after decompressing, a count of 2 followed by [length
                            // 5][5 bytes][length 3][3 bytes] yields two arrays of 5 and 3 bytes.
                            int innerStart = 0;
                            byte[] countByte = new byte[4];
                            System.arraycopy(zlibContent, innerStart, countByte, 0, countByte.length);
                            innerStart += countByte.length;
                            int msgsCount = ByteUtils.byteToInt(countByte);

                            byte[][] msgsBytes = new byte[msgsCount][];
                            for (int i = 0; i < msgsCount; i++) {
                                byte[] msgLengthByte = new byte[4];
                                System.arraycopy(zlibContent, innerStart, msgLengthByte, 0, msgLengthByte.length);
                                int _msgLength = ByteUtils.byteToInt(msgLengthByte);
                                innerStart += msgLengthByte.length;
                                byte[] msgByte = new byte[_msgLength];
                                System.arraycopy(zlibContent, innerStart, msgByte, 0, _msgLength);
                                // Each entry moves the cursor by 4 + its length, so the entries
                                // must follow one another with no gaps.
                                innerStart += _msgLength;
                                msgsBytes[i] = msgByte;
                            }
                            mReceiveListener.onReceiveHistoryMsg(lastMsgSeqId, msgsBytes);
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * onConnectLost receives true for a force-offline loss and false otherwise. Every callback
     * here is posted to the main looper.
     */
    public interface ConnectListener {
        void onConnecting();
        void onConnected(boolean result);
        void onConnectLost(boolean isForceOffline);
        void onAutoReconnecting();
        void onAutoReconnected(boolean result);
    }

    /**
     * onReceiveMsg runs on paho's callback thread. onReceiveHistoryMsg runs on the caller's thread
     * for short payloads and on a worker thread for batches.
     */
    public interface ReceiveListener {
        void onReceiveMsg(byte[] msgBytes);
        void onReceiveHistoryMsg(long lastMsgSeqId, byte[][] msgBytesArr);
    }
}
