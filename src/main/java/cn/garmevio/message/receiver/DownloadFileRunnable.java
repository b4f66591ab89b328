/*
 * Downloads the file behind a media message link, records the result in the user's message
 * database, and asks the chat list to refresh the clicked row. run starts the download with the
 * listener. Failure and timeout both go through setFailState, which writes status 3. Finish goes
 * through setSuccessState, which writes status 4 and stores the returned file name as the image or
 * video path. Each outcome updates the database on the calling thread, then posts the refresh to
 * the main looper.
 */
package cn.garmevio.message.receiver;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.mqtt.FileDownloader;
import cn.garmevio.msglib.mqtt.MQTTChatMsgDb;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.FileEnDecryptManager;
import cn.garmevio.msglib.utils.StrUtils;

public class DownloadFileRunnable implements Runnable {
    private String mDownLoadUrl;
    private FileDownloader mFileDownLoader;
    private MQTTChatMsg mMsg;
    private Handler mHandler;
    private String mUserDbPath;
    private int mClickPostion;

    /**
     * Progress is only logged. The message and the database change only on fail, timeout or
     * finish.
     */
    private FileDownloader.OnDownloadListener mDownLoadListener = new FileDownloader.OnDownloadListener() {
        @Override
        public void onProgress(String image, int downloadedSize, int totalSize) {
            Log.w("down", "file downloadedSize: " + downloadedSize + " totalSize: " + totalSize);
        }

        @Override
        public void onFail() {
            setFailState();
        }

        @Override
        public void onTimeOut() {
            setFailState();
        }

        @Override
        public void onFinish(String image) {
            setSuccessState(image);
        }
    };


    public DownloadFileRunnable(String link, MQTTChatMsg msg, String usrDbPath, int clickPostion) {
        this.mDownLoadUrl = link;
        this.mMsg = msg;
        this.mFileDownLoader = new FileDownloader();
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mUserDbPath = usrDbPath;
        this.mClickPostion = clickPostion;
    }

    @Override
    public void run() {
        // The download starts only when the link, the message and the database path are all
        // present. Otherwise no callback fires and the message keeps its current status.
        if(!StrUtils.isEmpty(mDownLoadUrl) && mMsg != null && !StrUtils.isEmpty(mUserDbPath)) {
            mFileDownLoader.downloadFile(mDownLoadUrl, mDownLoadListener, false, null);
        }
    }

    /**
     * The database update finishes on the calling thread before the refresh is queued, so the
     * refresh always follows the write.
     */
    private void setFailState() {
        mMsg.msgStatus = 3;
        MQTTChatMsgDb.update(mMsg, mUserDbPath, mMsg.userId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FCMQChatUti.getInstance().refreshMsgListView(true, mClickPostion, false);
            }
        });
    }

    /**
     * realFileName is the name reported by the downloader's finish callback.
     */
    private void setSuccessState(String realFileName){
        boolean isOfficial = false;
        // Only a sender type of exactly "official" skips InitEncrypt. An empty or any other sender
        // type has the downloaded file passed to the encrypt manager.
        if(!StrUtils.isEmpty(mMsg.sender_type) && mMsg.sender_type.equals("official")) {
            isOfficial = true;
        }
        if (!isOfficial) {
            FileEnDecryptManager.getInstance().InitEncrypt(realFileName);
        }
        mMsg.msgStatus = 4;
        // Only image and video messages get a path stored. Any other type still gets status 4,
        // with no path recorded.
        if (mMsg.type.equals("image")) {
            mMsg.img_path = realFileName;
        }
        if (mMsg.type.equals("video")) {
            mMsg.video_path = realFileName;
        }
        MQTTChatMsgDb.update(mMsg, mUserDbPath, mMsg.userId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                FCMQChatUti.getInstance().refreshMsgListView(true, mClickPostion, false);
            }
        });
    }
}
