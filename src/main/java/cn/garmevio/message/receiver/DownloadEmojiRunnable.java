/*
 * Runs the decoration parser over a received text message so the decorative resources it refers to
 * are loaded, then records the outcome on the message and refreshes the chat list. The constructor
 * registers the listener on the parser, so the parser reports back through it. On completion the
 * listener writes status 4 to the user's message database, and on failure it writes status 3. In
 * both cases it then posts a list refresh for the clicked position to the main looper.
 */
package cn.garmevio.message.receiver;

import android.os.Handler;
import android.os.Looper;

import cn.garmevio.emoji.DecorateResParser;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.mqtt.MQTTChatMsgDb;
import cn.garmevio.msglib.mqtt.entity.MQTTChatMsg;
import cn.garmevio.msglib.utils.StrUtils;

/**
 * 此类用于将消息队列中的消息进行gif表情的替换，以及加载
 */
public class DownloadEmojiRunnable implements Runnable {
    private MQTTChatMsg mMsg;
    private Handler mHandler;
    private DecorateResParser mDecorateResParser;
    private String mUserDbPath;
    private int mClickPosition;

    /**
     * Both callbacks update the message object and the position captured at construction. They
     * differ only in the status they write.
     */
    private DecorateResParser.OnCheckResourceListener mResListener = new DecorateResParser.OnCheckResourceListener() {
        @Override
        public void onResourceDownLoadComplete() {
            mMsg.msgStatus = 4;
            MQTTChatMsgDb.update(mMsg, mUserDbPath, mMsg.userId);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FCMQChatUti.getInstance().refreshMsgListView(true, mClickPosition, false);
                }
            });
        }

        @Override
        public void onResourceDownLoadFail() {
            mMsg.msgStatus = 3;
            MQTTChatMsgDb.update(mMsg, mUserDbPath, mMsg.userId);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    FCMQChatUti.getInstance().refreshMsgListView(true, mClickPosition, false);
                }
            });
        }
    };

    public DownloadEmojiRunnable(MQTTChatMsg msg, String userDbPath, DecorateResParser parser, int clickPosition) {
        this.mMsg = msg;
        this.mUserDbPath = userDbPath;
        this.mDecorateResParser = parser;
        this.mDecorateResParser.setCheckResourceListener(mResListener);
        // Bound to the main looper so the list refresh runs on the UI thread, whichever thread the
        // parser reports from.
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mClickPosition = clickPosition;
    }

    @Override
    public void run() {
        // Only text messages with non-empty content reach the parser. For any other message the
        // status, the database and the list are left unchanged, and neither callback fires.
        if(mDecorateResParser != null && mMsg != null && mMsg.type.equals("text") && !StrUtils.isEmpty(mMsg.txt_content)) {
            mDecorateResParser.replaceDecorate(mMsg.txt_content, 120, false, mMsg, mUserDbPath);
        }
    }
}
