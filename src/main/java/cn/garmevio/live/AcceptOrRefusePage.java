/*
 * Shows an incoming video-call invitation and lets the user accept or refuse it. The constructor
 * copies login tokens into static Util fields, registers a receiver for a cancel broadcast, starts
 * a ringtone and loads the message returned by getLastestSysInfo, whose room, peer and names fill
 * the screen and set isOk. A timer then checks every 5 s whether 60 s have passed since
 * construction; if so it marks the message as timed out, leaves the page and sends a refuse
 * request. Accept and refuse post the room id to the server on a worker thread and handle the
 * reply on the main thread by opening the camera page, leaving, or re-enabling the buttons.
 * onClose unregisters the receiver, cancels the timer and releases the sound.
 */
package cn.garmevio.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garmevio.apiManage.RequestCallback;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.FCLogin.FCBizConfig;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.FCLogin.entity.FCBaseRespInfo;
import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList;
import cn.garmevio.facechatlib.qrcode.BeepManager;
import cn.garmevio.facechatlib.utis.FCRequestUtil;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.site.AcceptOrRefusePageSite;
import cn.garmevio.live.util.Util;
import cn.garmevio.message.FCIMBiz;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.msglib.utils.GlobalUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.BeepAndVibratesUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接受或拒绝视频邀请
 */
public class AcceptOrRefusePage extends IPage implements View.OnClickListener {

    /**
     * Root of the inflated invitation layout; initView looks up the buttons and labels inside it.
     */
    private final View contentView;
    private Context mContext;
    private List<FCSysIMInfoList.FCSysIMInfo> dataList;
    /**
     * User id of the inviter, copied from the loaded message; with room_id it is used to find that
     * message again and mark it read.
     */
    private String mPeer_id;
    private AcceptOrRefusePageSite mSite;
    private FCMQChatUti fc;
    /**
     * Message loaded in getData; its fields fill the page, and the timeout task rewrites and saves
     * this same object.
     */
    private FCSysIMInfoList.FCSysIMInfo mLastestSysInfo;
    /**
     * Storage path of this user's system messages, built in the constructor from Util.user_id
     * before getData reads from it.
     */
    private String mUserSysInfoPath;
    private TextView invitee_name;
    private TextView faceNum;
    private ImageView accept_btn;
    private ImageView refuse_btn;


    private String face_account;
    private String room_id;
    private String nickname;
    private String notice_id;
    /**
     * Set to true only when getData found a message; both button handlers send a request only
     * while it is true.
     */
    private boolean isOk = false;
    /**
     * Leaves the page when a broadcast with the SysIMDb.CANCEL_REQUEST_VIDEO action arrives;
     * registered in initBroadcastReceiver and unregistered in onClose.
     */
    private BroadcastReceiver cancelRequestVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(SysIMDb.CANCEL_REQUEST_VIDEO)) {
                Log.d("woshidashabi", "cancelRequestVideoReceiver is running");
                mSite.onBack(mContext);
            }
        }
    };
    /**
     * Set to true after a successful accept and to false after a successful refuse.
     */
    private boolean isAccept = false;
    /**
     * Handler bound to the main looper, handed with mAcceptOrRefuseCB to FCIMBiz.refuseVideoInvite
     * when the invitation times out.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Reply handler for the refusal sent on timeout; for code 0 it only logs when the action is
     * refuse_video_chat, and other codes or a null reply are ignored.
     */
    private RequestCallback<FCBaseRespInfo> mAcceptOrRefuseCB = new RequestCallback<FCBaseRespInfo>() {
        @Override
        public void callback(FCBaseRespInfo info) {

            if (info != null) {
                switch (info.mCode) {
                    case 0:
                        if (info.videoChooseAction.equals("accept_video_chat")) {

                        }
                        if (info.videoChooseAction.equals("refuse_video_chat")) {

                            Log.w("task", "拒绝成功");
                        }
                        break;
                }

            }

        }
    };
    /**
     * Daemon timer for the timeout check; it exists only if getData found a message and is
     * cancelled in onClose.
     */
    private Timer mTimer;
    /**
     * Construction time in milliseconds; the 60 s timeout is measured from this moment, not from
     * when the invitation was sent.
     */
    private final long startTime;
    private final FCBizConfig sFcBizConfig;
    private BeepManager beepManager;

    /**
     * The order below matters: the layout is inflated before initView looks into it, Util.user_id
     * is set before the storage path uses it, and initView runs before getData writes into the
     * labels.
     */
    public AcceptOrRefusePage(Context context, BaseSite baseSite) {
        super(context, baseSite);
        mSite = (AcceptOrRefusePageSite) baseSite;
        mContext = context;
        startTime = System.currentTimeMillis();
        contentView = LayoutInflater.from(mContext).inflate(R.layout.accept_or_refuse_layout, null);
        addView(contentView);
        Map<String, String> map = FCLoginBiz.getLiveInfo(mContext);
        Map<String, String> usrTokened = FCLoginBiz.getUsrTokenId(mContext);
        ShareData.InitData(getContext());
        sFcBizConfig = FCBizConfig.getInstance();
        // Util.user_id and Util.access_token are static and shared; the request bodies in onClick
        // and the timeout refusal read them.
        Util.user_id = usrTokened.get("user_id");
        Util.access_token = map.get("access_token");


        fc = FCMQChatUti.getInstance();
        initBroadcastReceiver();
        initView();
        // The ringtone started here is stopped through releaseResource when a button is pressed or
        // when the page closes.
        BeepAndVibratesUtils.playBeepSound(MainActivity.main, R.raw.sound_calling, true);
        // With user_id 42 the path becomes <sdcard path>/JianXun/user/42/SysInfos.
        String mDbDir = GlobalUtils.getSdcardPath() + "/" + "JianXun" + "/user/" + Util.user_id;
        mUserSysInfoPath = mDbDir + File.separator + "SysInfos";
        getData();

    }

    /**
     * The receiver is registered on MainActivity.main, so it only fires while that activity's
     * context is alive.
     */
    private void initBroadcastReceiver() {

        IntentFilter cancelReceiver = new IntentFilter();
        cancelReceiver.addAction(SysIMDb.CANCEL_REQUEST_VIDEO);
        MainActivity.main.registerReceiver(cancelRequestVideoReceiver, cancelReceiver);
    }

    /**
     * 页面结束时
     */
    @Override
    public void onClose() {
        // Cancelling the timer stops any further timeout checks from posting work after the page
        // closes.
        mContext.unregisterReceiver(cancelRequestVideoReceiver);
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        BeepAndVibratesUtils.releaseResource();

        super.onClose();
    }


    private void getData() {
        // On null the page keeps empty labels, isOk stays false and no timeout timer is started.
        mLastestSysInfo = fc.getLastestSysInfo(mUserSysInfoPath);
        if (mLastestSysInfo != null) {
            face_account = mLastestSysInfo.face_account;
            room_id = mLastestSysInfo.room_id;
            nickname = mLastestSysInfo.nickname;
            notice_id = mLastestSysInfo.notice_id;
            mPeer_id = mLastestSysInfo.user_id;
            invitee_name.setText(nickname);
            faceNum.setText(face_account);
            isOk = true;


            // Timer(true) runs on a daemon thread. The checks run at 3 s, 8 s, 13 s and so on; the
            // first one past 60000 ms is the one at about 63 s.
            mTimer = new Timer(true);
            // 3s后开始，每5s检查一次邀请是否超时(60s)
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - startTime > 60000) {

                        // The timer thread is not the UI thread, so the update, navigation and
                        // request are posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                mLastestSysInfo.title = "视频邀请超时,对方已挂断";
                                // Update time is stored in whole seconds as a string, e.g.
                                // 12345678 ms becomes "12345".
                                mLastestSysInfo.update_time = (System.currentTimeMillis() / 1000) + "";
                                mLastestSysInfo.is_read = "1";
                                mLastestSysInfo.response_reqeust_type = 1;
                                // 更新数据
                                FCMQChatUti.getInstance().updateSysInfo(mLastestSysInfo);
                                Log.w("task", "邀请超时");
                                mSite.onBack(mContext);
                                // The refusal is sent after leaving the page; its reply goes to
                                // mAcceptOrRefuseCB through mHandler.
                                FCIMBiz.refuseVideoInvite(mContext, mLastestSysInfo.room_id, Util.user_id, Util.access_token, mHandler, mAcceptOrRefuseCB);
                            }
                        });


                    }

                }
            }, 3000, 5000);
        } else {
            // isOk stays false here, so a later tap on either button only shows a waiting toast.
            Toast.makeText(mContext, "未知错误", Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void SetData(HashMap<String, Object> params) {

    }

    @Override
    public void onBack() {
        mSite.onBack(mContext);
    }

    /**
     * Re-enables both buttons that onClick disabled so the user can retry; every shown caller runs
     * on the main thread.
     */
    private void onRequestFailed() {
        Toast.makeText(mContext, "请求失败，请重试", Toast.LENGTH_SHORT).show();
        accept_btn.setEnabled(true);
        refuse_btn.setEnabled(true);
    }

    /**
     * IDs must exist in accept_or_refuse_layout; both image buttons route their taps to onClick.
     */
    private void initView() {
        accept_btn = (ImageView) contentView.findViewById(R.id.acceptVideo);
        refuse_btn = (ImageView) contentView.findViewById(R.id.refuseVideo);
        invitee_name = (TextView) contentView.findViewById(R.id.invitee_name);
        faceNum = (TextView) contentView.findViewById(R.id.faceNum);
        accept_btn.setOnClickListener(this);
        refuse_btn.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acceptVideo:
                // Both buttons are disabled before the request so a second tap cannot send a
                // duplicate; only onRequestFailed enables them again.
                accept_btn.setEnabled(false);
                refuse_btn.setEnabled(false);
                // The ringtone is released before the short answer sound is played, so the two do
                // not overlap.
                BeepAndVibratesUtils.releaseResource();
                BeepAndVibratesUtils.playBeepSound(mContext, R.raw.sound_answer_or_handup, false);
                if (isOk) {
                    // The request blocks, so it runs on a new thread; the reply is posted to the
                    // main looper because handling it shows toasts and navigates.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            final JSONObject paramJson = new JSONObject();
                            try {
                                paramJson.put("access_token", Util.access_token);
                                paramJson.put("user_id", Util.user_id);
                                // room_id must parse as an int. A NumberFormatException is
                                // caught with the JSONException and ends this request.
                                paramJson.put("room_id", Integer.parseInt(room_id));

                                // A null return from the accept endpoint is treated below as a
                                // failed request.
                                final String response = FCRequestUtil.post(mContext, sFcBizConfig.getAccessVideoChatApi(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), paramJson);

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // On a null response the buttons are enabled again.
                                        if (response == null) {
                                            onRequestFailed();
                                        } else {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                Log.d("tttttt", jsonObject.toString());
                                                // The outer code must be 200 before data.status is
                                                // read; the inner status code then decides the
                                                // outcome.
                                                if (jsonObject.getInt("code") == 200) {
                                                    JSONObject status = jsonObject.optJSONObject("data").optJSONObject("status");
                                                    int code = status.optInt("code");
                                                    String msg = status.optString("msg");
                                                    // Inner code 0 means the accept went through; any
                                                    // other code shows that the chat has ended and
                                                    // leaves the page.
                                                    switch (code) {
                                                        case 0:
                                                            isAccept = true;
                                                            // The stored message for this peer and room is
                                                            // marked read and saved before moving on.
                                                            FCSysIMInfoList.FCSysIMInfo oneSysInfo = fc.getOneSysInfo(mPeer_id, room_id);
                                                            if (oneSysInfo != null) {
                                                                oneSysInfo.is_read = "1";
                                                                fc.updateSysInfo(oneSysInfo);
                                                            }
                                                            if (!TextUtils.isEmpty(room_id)) {
                                                                Toast.makeText(mContext, "接受成功", Toast.LENGTH_SHORT).show();
                                                                HashMap<String, Object> params = new HashMap<>();
                                                                // The camera page gets the room as an int and the
                                                                // role "invitee", e.g. room_id "1024" is passed as
                                                                // 1024.
                                                                params.put("roomNum", Integer.parseInt(room_id));
                                                                params.put("identity", "invitee");
                                                                mSite.onToCamera(params);
                                                            }
                                                            break;
                                                        default:
                                                            Toast.makeText(mContext, "该视频聊天已结束", Toast.LENGTH_SHORT).show();

                                                            mSite.onBack(mContext);


                                                    }


                                                } else {
                                                    onRequestFailed();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                onRequestFailed();
                                            }

                                        }
                                    }
                                });
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }


                        }
                    }).start();

                } else {
                    Toast.makeText(mContext, "请等待拉取对方资料...", Toast.LENGTH_SHORT).show();
                }
                break;
            // Unlike accept, the ringtone is released and the hang-up sound played only when isOk
            // is true.
            case R.id.refuseVideo:
                accept_btn.setEnabled(false);
                refuse_btn.setEnabled(false);
                if (isOk) {
                    BeepAndVibratesUtils.releaseResource();
                    BeepAndVibratesUtils.playBeepSound(mContext, R.raw.sound_answer_or_handup, false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final JSONObject paramJson = new JSONObject();
                            try {
                                paramJson.put("access_token", Util.access_token);
                                paramJson.put("user_id", Util.user_id);
                                paramJson.put("room_id", Integer.parseInt(room_id));

                                // Same body as accept, sent to the refuse endpoint; a null reply
                                // re-enables the buttons.
                                final String response = FCRequestUtil.post(mContext, sFcBizConfig.getRefuseVideoChatApi(), sFcBizConfig.getApiVer(), sFcBizConfig.getAppName(), paramJson);

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (response == null) {
                                            onRequestFailed();
                                        } else {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                Log.d("tttttt", jsonObject.toString());
                                                // As with accept, only an outer code of 200 leads on
                                                // to the inner status code.
                                                if (jsonObject.getInt("code") == 200) {
                                                    JSONObject status = jsonObject.optJSONObject("data").optJSONObject("status");
                                                    int code = status.optInt("code");
                                                    String msg = status.optString("msg");
                                                    // 0 marks the invite read, leaves and broadcasts
                                                    // "refuse". 10001 and 10002 show the code and
                                                    // message and leave. Any other code enables the buttons again.
                                                    switch (code) {
                                                        case 0:
                                                            Toast.makeText(mContext, "拒绝成功", Toast.LENGTH_SHORT).show();
                                                            FCSysIMInfoList.FCSysIMInfo oneSysInfo = fc.getOneSysInfo(mPeer_id, room_id);
                                                            if (oneSysInfo != null) {
                                                                oneSysInfo.is_read = "1";
                                                                fc.updateSysInfo(oneSysInfo);
                                                            }
                                                            isAccept = false;
                                                            mSite.onBack(mContext);
                                                            // After leaving, an intent with the plain action
                                                            // "refuse" is broadcast to any receiver registered
                                                            // for that action.
                                                            Intent intent = new Intent("refuse");
                                                            mContext.sendBroadcast(intent);
                                                            break;
                                                        case 10001:
                                                            Toast.makeText(mContext, code + msg, Toast.LENGTH_SHORT).show();
                                                            mSite.onBack(mContext);
                                                            break;
                                                        case 10002:
                                                            Toast.makeText(mContext, code + msg, Toast.LENGTH_SHORT).show();
                                                            mSite.onBack(mContext);
                                                            break;
                                                        default:
                                                            onRequestFailed();


                                                    }


                                                } else {
                                                    onRequestFailed();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                onRequestFailed();
                                            }

                                        }
                                    }
                                });
                            } catch (JSONException | NumberFormatException e) {
                                e.printStackTrace();
                            }


                        }
                    }).start();
                } else {
                    // No message was loaded, so nothing is sent.
                    Toast.makeText(mContext, "请等待拉取对方资料...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
