/*
 * Turns three broadcast actions into messages for the handler given at construction:
 * REQUEST_TO_FRIEND sends what 101, ACCEPT_TO_FRIEND sends 102, and GET_NEW_MEDAL sends 103. Each
 * action is checked in a separate if, so any other action sends nothing.
 */
package cn.garmevio.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.garmevio.msglib.mqtt.SysIMDb;

class AddFriendNoticeBroadcastReceiver extends BroadcastReceiver {

    private Handler mHandler;

    public AddFriendNoticeBroadcastReceiver(Handler mHandler) {
        this.mHandler = mHandler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(SysIMDb.REQUEST_TO_FRIEND)) {
            Message m = new Message();
            m.what = 101;
            mHandler.sendMessage(m);
        }
        if (intent.getAction().equals(SysIMDb.ACCEPT_TO_FRIEND)) {
            Message m = new Message();
            m.what = 102;
            mHandler.sendMessage(m);
        }
        if (intent.getAction().equals(SysIMDb.GET_NEW_MEDAL)) {
            Message m = new Message();
            m.what = 103;
            mHandler.sendMessage(m);
        }
    }

}
