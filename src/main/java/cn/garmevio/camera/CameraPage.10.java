package cn.garmevio.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.contacts.customview.BaseDialog;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.RemoteFullGLSurfaceView;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.logic.Avlogic;
import cn.garmevio.live.util.PictureTencentSampleView;
import cn.garmevio.live.util.Util;
import cn.garmevio.live.weight.ToastView;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.BeepAndVibratesUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPage extends IPage implements CameraAllCallback, View.OnClickListener,
        TipDialogFragment.TipCheckListener, CameraRecordRenderer.OnCaptureFrameListener,AVChatManger.OnAudioOutputModeListener,AVChatManger.MicChangeListenner {

    //初始化多方视频数据
    private List<HashMap<String,Object>> friends = new ArrayList<HashMap<String,Object>>();

    //腾讯AppId
    private String appid;

    private String accountType;

    private String appid3rd;

    //标签验证码
    private String sig;

    private String type;

    //主播的连接状态
    private int state;

    /**
     * Pending status tasks keyed by name; setCameraAndMicStatus removes the entry it has just
     * handled.
     */
    private HashMap<String,Thread> threadMap =new HashMap<String, Thread>();

    private AVChatManger avChatManger;
    private final Avlogic avlogic;
    /**
     * One tile per receiver_id, kept in step with the tiles added to mTencentll.
     */
    private HashMap<String, PictureTencentSampleView> mPictureTencentSampleViewMap = new HashMap<String, PictureTencentSampleView>();

    private LinearLayout mTencentll;
    // 进房间过程提示
    private  ToastView toastView;
    // 是否在房间中
    private boolean inRoom = false;
    // 房间号
    private int roomNum;
    private CheckBox mCameraBtn;
    private CheckBox mMicBtn;

    private BaseDialog mDialog;

    //请求次数
    private int loadingCount;

    private long startTime;

    /**
     * Comma-separated receiver ids sent with the cancel request.
     */
    private  String cancelUser_id;

    private ImageView cameraStatus;
    private ImageView micStatus;
    private ImageView icon_camera;
    private ImageView icon_mic;

    private RemoteFullGLSurfaceView mRemoteFullGLSurfaceView;

    private Context mContext;

    int refuseCount;
    int i;

    PictureTencentSampleView.GetGestureListener mGetGestureListener;

    private BroadcastReceiver reflashMemberListReceiver;

    private BroadcastReceiver connectionReceiver;



    private void initMemeberGlVideo() {
        if (friends != null && friends.size() > 0) {

            for (int i = 0; i < friends.size(); i++) {
                // Refusals are only counted once every member already has a view, so the first
                // pass that creates the views never counts. refuseCount is a field and keeps
                // adding up across calls.
                if (mPictureTencentSampleViewMap.size() == friends.size()) {
                    String rec_state = friends.get(i).get("rec_state").toString();
                    if (rec_state.equals("2") || rec_state.equals("4")) {//不同意or取消
                        refuseCount++;
                    }
                    // Once every member has refused or cancelled (rec_state "2" or "4"), nobody
                    // can still answer, so the beep and vibrate resources are released.
                    if (refuseCount == friends.size()) {//所有都取消  or 拒绝
                        BeepAndVibratesUtils.releaseResource();
                    }
                }

                //已有视图：更新对方的数据
                if (mPictureTencentSampleViewMap.containsKey(friends.get(i).get("receiver_id"))) {
                    PictureTencentSampleView mPictureTencentSampleView = mPictureTencentSampleViewMap.get(friends.get(i).get("receiver_id"));
                    String soundopen = friends.get(i).get("open_sound").toString();
                    // rec_state has to be an integer string. The int picks the branch in
                    // setTextToPicture and the raw string is kept as the view's status.
                    int invite = Integer.parseInt(friends.get(i).get("rec_state").toString());
                    String rec_state = friends.get(i).get("rec_state").toString();
                    // can_cancel is stored with optInt, so toString and parseInt give back the
                    // same int, defaulting to 0.
                    int can_cancel = Integer.parseInt(friends.get(i).get("can_cancel").toString());
                    String user_Id = friends.get(i).get("receiver_id").toString();
                    String name = friends.get(i).get("remark").toString();
                    if (TextUtils.isEmpty(name)) {
                        name = friends.get(i).get("nickname").toString();
                    }
                    setTextToPicture(invite, mPictureTencentSampleView, name, can_cancel, user_Id, rec_state);

                } else {//mMap无键值    聊天图片的渲染
                    PictureTencentSampleView mPictureTencentSampleView = new PictureTencentSampleView(mContext);
                    // Square tile, 160 px at xhdpi scaled to the screen, with 30 px side margins
                    // scaled the same way.
                    float w = ShareData.PxToDpi_xhdpi(160);
                    float h = w * 1f;

                    LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams((int) w, (int) h);
                    rParams.setMargins(ShareData.PxToDpi_xhdpi(30), 0, ShareData.PxToDpi_xhdpi(30), 0);
                    rParams.gravity = Gravity.CENTER_VERTICAL;
                    // New tiles start with the round video surface hidden, so only the name and
                    // tip text show.
                    mPictureTencentSampleView.getmRemoteRoundSurfaceView().setVisibility(View.GONE);
                    mPictureTencentSampleView.setLayoutParams(rParams);
                    int invite = Integer.parseInt(friends.get(i).get("rec_state").toString());
                    String rec_state = friends.get(i).get("rec_state").toString();
                    int can_cancel = Integer.parseInt(friends.get(i).get("can_cancel").toString());
                    String user_Id = friends.get(i).get("receiver_id").toString();
                    String name = friends.get(i).get("remark").toString();

                    Log.d("233333", "name=" + name);
                    if (TextUtils.isEmpty(name)) {
                        name = friends.get(i).get("nickname").toString();
                    }
                    setTextToPicture(invite, mPictureTencentSampleView, name, can_cancel, user_Id, rec_state);

                    mPictureTencentSampleView.setUser_Id(friends.get(i).get("receiver_id").toString());
                    // Draws this surface above the other content in the window.
                    mPictureTencentSampleView.getmRemoteRoundSurfaceView().setZOrderOnTop(true);
                    mTencentll.addView(mPictureTencentSampleView);
                    mPictureTencentSampleView.setGetGestureListener(mGetGestureListener);
                    // Must use the same receiver_id key that containsKey checks above, or every
                    // refresh adds another tile.
                    mPictureTencentSampleViewMap.put(friends.get(i).get("receiver_id").toString(), mPictureTencentSampleView);
                }
            }

        }
    }

    /**
     * Maps the invite state to the tile text: 0 accepted, 1 inviting, 2 refused, 3 ended, 4
     * cancelled, 5 busy, anything else failed. Only 0 and 1 leave the tile enabled.
     */
    private synchronized void setTextToPicture(int invite, PictureTencentSampleView mPictureTencentSampleView,
                                               String name,int can_cancel,String user_id, String rec_state) {
        // 按邀请状态显示成员
        switch (invite)
        {
            // The accepted state does not touch the tip text, so a tip set by an earlier state
            // stays as it was.
            case 0://接受邀请
                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);
                mPictureTencentSampleView.setEnabled(true);

                BeepAndVibratesUtils.releaseResource();//释放资源
                break;
            case 1://视频邀请中...
                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("等待对方接受");//提示语
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);
                mPictureTencentSampleView.setEnabled(true);

                break;
            case 2://拒绝
                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("拒绝邀请");//提示语
                mPictureTencentSampleView.setEnabled(false);
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);

                break;
            case 3://结束通话

                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("结束了视频聊天");//提示语
                Log.d("5555555","qqqqqqqqq");
                mPictureTencentSampleView.setEnabled(false);
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);

                break;
            // Prefixes "对" to the name to match the tip "取消了邀请".
            case 4://取消邀请或者被取消邀请
                mPictureTencentSampleView.getname_tv().setText("对" + name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("取消了邀请");//提示语
                mPictureTencentSampleView.setEnabled(false);
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);

                break;
            case 5://正在通话中
                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("正在通话中");//提示语
                mPictureTencentSampleView.setEnabled(false);
                mPictureTencentSampleView.setStatus(rec_state);
                mPictureTencentSampleView.setCanCancel(can_cancel);//能否取消此人
                mPictureTencentSampleView.setUser_Id(user_id);
                break;
            // Unknown states only set the text and disable the tile. Status, can_cancel and user
            // id keep their old values.
            default:
                mPictureTencentSampleView.getname_tv().setText(name);//姓名
                mPictureTencentSampleView.gettips_tv().setVisibility(View.VISIBLE);
                mPictureTencentSampleView.gettips_tv().setText("邀请失败");//提示语
                mPictureTencentSampleView.setEnabled(false);
                break;
        }
    }

    /**
     * Both receivers are registered on MainActivity.main, so they must be non-null here and must
     * be unregistered on that same context.
     */
    private void initBroadcastReceiver() {
        IntentFilter reflashReceiver = new IntentFilter();
        reflashReceiver.addAction(SysIMDb.REFRESH_VIDEO_LIST);
        MainActivity.main.registerReceiver(reflashMemberListReceiver, reflashReceiver);

        IntentFilter netIntentFilter = new IntentFilter();
        netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        MainActivity.main.registerReceiver(connectionReceiver, netIntentFilter);
    }

    private void showExitingDialog() {
        mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_exit_layout);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mDialog.show();
        TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
        mDialog.setCancelable(true);
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btn_enter:
                        // A room number without inRoom means joining is still in progress. Exiting
                        // then just aborts the join, and roomNum -1 marks that there is no room.
                        if (roomNum != -1 && !inRoom) {
                            stopTimerTask();
                            if (avChatManger != null)
                                avChatManger.exit();
                            roomNum = -1;
                            loadingCount = 0;
                            toastView.setVisibility(View.GONE);
                        } else {

                            // Joins all receiver ids with commas and no trailing comma, e.g.
                            // members 11 and 12 append "11,12" to cancelUser_id. The cancel
                            // request sends this.
                            for (int i = 0; i < friends.size(); i++) {
                                if (i == friends.size() - 1) {
                                    cancelUser_id = cancelUser_id + friends.get(i).get("receiver_id");
                                } else {
                                    cancelUser_id = cancelUser_id + friends.get(i).get("receiver_id") + ",";
                                }
                            }

                            // startTime is taken just before the cancel request is sent.
                            startTime = System.currentTimeMillis();
                            cancelVideo(friends.size(),"exitRoom");
                            mTencentll.removeAllViews();
                        }

                        // The cancel listener does nothing, so calling cancel after dismiss has no
                        // further effect.
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;
                    case R.id.tv_cancel:
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;

                }
            }
        };
        tv_title.setText(FCTagMgr.GetTagValue(MainActivity.main, FCTags.NICKNAME));
        mDialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
        mDialog.findViewById(R.id.tv_cancel).setOnClickListener(dialogOnClickListener);
    }

    //视频连接失败
    private void showConnectFailDialog() {
        mDialog = new BaseDialog(mContext, R.style.BaseDialogStyle, R.layout.dialog_connectfail_layout);
        // A touch outside cannot close this dialog; only the button or back can.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        mDialog.show();
        toastView.setVisibility(View.GONE);
        Button btn_enter = (Button) mDialog.findViewById(R.id.btn_enter);
        btn_enter.setBackgroundResource(R.mipmap.ic_retryfail);
        TextView tv_title = (TextView) mDialog.findViewById(R.id.tv_title);
        tv_title.setText("网络不佳，连接失败");
        mDialog.setCancelable(true);
        View.OnClickListener dialogOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // The retry button only tears the join down (timer, AV session, counters), the
                    // same way as aborting from the exit dialog.
                    case R.id.btn_enter:
                        stopTimerTask();
                        if (avChatManger != null)
                            avChatManger.exit();
                        loadingCount = 0;
                        roomNum = -1;
                        toastView.setVisibility(View.GONE);
                        mDialog.dismiss();
                        mDialog.cancel();
                        break;

                }
            }
        };
        mDialog.findViewById(R.id.btn_enter).setOnClickListener(dialogOnClickListener);
    }
    /**
     * 取消视频聊天
     */
    public void cancelVideo(int count, String flag) {
        // Does nothing when avlogic is null. Otherwise it sends the current roomNum and the
        // cancelUser_id built in the exit dialog.
        if (avlogic != null) {
            avlogic.cancelvideoLogic(roomNum, count, cancelUser_id, flag);
        }
    }

    private void exitRoom(){

    }
    /*
     * 获取房间邀请成员信息
     */
    private void getInviteInfo(JSONObject result) {
        try {
            JSONArray dataObj = result.optJSONObject("data").optJSONArray("result");
            // The list is rebuilt from scratch, so it holds exactly the members of the latest
            // response.
            friends.clear();
            for (int i = 0; i < dataObj.length(); i++) {
                HashMap<String, Object> inviteInfo = new HashMap<String, Object>();
                JSONObject itemObj = dataObj.getJSONObject(i);
                inviteInfo.put("inviter_id", itemObj.optString("inviter_id", ""));    // 邀请者id
                inviteInfo.put("receiver_id", itemObj.optString("receiver_id", ""));    // 接收者id
                inviteInfo.put("open_sound", itemObj.optString("open_sound", ""));    // 是否开启声音
                inviteInfo.put("open_picture", itemObj.optString("open_picture", ""));    // 是否开启图像
                inviteInfo.put("nickname", itemObj.optJSONObject("receiver_info").optString("nickname", ""));    // 接收者昵称
                // can_cancel is stored as an Integer. Every other field is stored as a String,
                // with "" when it is absent.
                inviteInfo.put("can_cancel", itemObj.optInt("can_cancel", 0));    // 是否可以被取消邀请
                inviteInfo.put("rec_state", itemObj.optString("rec_state", ""));    // 接收者进房间状态
                inviteInfo.put("remark", itemObj.optJSONObject("receiver_info").optString("remark", ""));    // 接收者备注
                friends.add(inviteInfo);
            }
            // Views are updated before layoutMemberVideoView runs, so layout sees the current
            // tiles.
            initMemeberGlVideo();
            layoutMemberVideoView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 获取服务器的token
     */
    private void getTencentToken(JSONObject result) {
        Log.d("QAQ","response received");
        JSONObject dataObj = null;
        try {
            dataObj = result.optJSONObject("data");
            // Credentials are stored only when the status code is 0. loginTencent is still called,
            // but its null checks skip the login unless an earlier response already stored them.
            if (dataObj.optJSONObject("status").getInt("code") == 0) {
                appid = dataObj.optJSONObject("result").getString("appid");
                accountType = dataObj.optJSONObject("result").getString("acctype");
                appid3rd = dataObj.optJSONObject("result").getString("appid3rd");
                sig = dataObj.optJSONObject("result").getString("sig");                  // 标签验证码
                Log.d("cc", "appid=" + appid + " acctype=" + accountType + " appid3rd" + appid3rd);
            }
            //根据腾讯标签登陆腾讯服务器
            loginTencent();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 登陆腾讯云
     */
    public void loginTencent() {
        // Skips login when an AV context already exists, so the session is not logged in twice.
        // appid must be a numeric string.
        if (!avChatManger.hasAVContext()) {
            if (accountType != null && appid != null && appid3rd != null && Util.user_id != null) {
                avChatManger.loginAudioChat(Util.user_id, Integer.parseInt(appid), accountType, appid3rd, sig);
            }
        }
    }

    /**
     * 摄像头和麦克风隐藏显示
     */
    private void setCameraAndMicStatus() {
        // type must be non-null. "picture" lets state decide the camera indicator and mMicBtn
        // decide the mic one. Any other type swaps those roles.
        if (type.equals("picture")) {
            // state 1 hides the camera indicator. Any other state shows it.
            if (state == 1) {
                cameraStatus.setVisibility(View.GONE);
                // The icon_ views are only touched while the full-screen remote view exists.
                if (mRemoteFullGLSurfaceView != null) {
                    icon_camera.setVisibility(View.GONE);
                }
                // A checked mic button hides the mic indicator and an unchecked one shows it.
                if (mMicBtn.isChecked()) {
                    micStatus.setVisibility(View.GONE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_mic.setVisibility(View.GONE);
                    }
                } else {
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_mic.setVisibility(View.VISIBLE);
                    }
                    micStatus.setVisibility(View.VISIBLE);
                }

            } else {
                cameraStatus.setVisibility(View.VISIBLE);
                if (mRemoteFullGLSurfaceView != null) {
                    icon_camera.setVisibility(View.VISIBLE);
                }
                if (mMicBtn.isChecked()) {
                    micStatus.setVisibility(View.GONE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_mic.setVisibility(View.GONE);
                    }
                } else {
                    micStatus.setVisibility(View.VISIBLE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_mic.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Drops the pending camera task entry once its status has been applied.
            threadMap.remove("setCameraStateRunnable");
        } else {
            // state 1 hides the mic indicator. The camera indicator then follows mCameraBtn,
            // checked meaning hidden.
            if (state == 1) {
                micStatus.setVisibility(View.GONE);
                if (mRemoteFullGLSurfaceView != null) {
                    icon_mic.setVisibility(View.GONE);
                }
                if (mCameraBtn.isChecked()) {
                    cameraStatus.setVisibility(View.GONE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_camera.setVisibility(View.GONE);
                    }
                } else {
                    cameraStatus.setVisibility(View.VISIBLE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_camera.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if (mRemoteFullGLSurfaceView != null) {
                    icon_mic.setVisibility(View.VISIBLE);
                }
                micStatus.setVisibility(View.VISIBLE);
                if (mCameraBtn.isChecked()) {
                    cameraStatus.setVisibility(View.GONE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_camera.setVisibility(View.GONE);
                    }
                } else {
                    cameraStatus.setVisibility(View.VISIBLE);
                    if (mRemoteFullGLSurfaceView != null) {
                        icon_camera.setVisibility(View.VISIBLE);
                    }
                }

            }
            // Drops the pending mic task entry once its status has been applied.
            threadMap.remove("setMicStateRunnable");
        }
    }

}
