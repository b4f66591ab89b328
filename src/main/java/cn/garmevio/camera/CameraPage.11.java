package cn.garmevio.camera;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.contacts.utils.ContactsDbUtils;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechatlib.FCLogin.FCLoginBiz;
import cn.garmevio.facechatlib.IM.ThreadPoolUtil;
import cn.garmevio.facechatlib.IM.entity.FCSysIMInfoList;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.facechatlib.utis.MsgUtils;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.RemoteFullGLSurfaceView;
import cn.garmevio.live.RemoteRoundSurfaceView;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.control.GlViewFrameControl;
import cn.garmevio.live.logic.Avlogic;
import cn.garmevio.live.util.PictureTencentSampleView;
import cn.garmevio.live.util.Util;
import cn.garmevio.live.util.VideoMemberInfo;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.message.utils.FCMQChatUti;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.BeepAndVibratesUtils;
import cn.garmevio.video.PocoVideo;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoomMulti;
import com.tencent.av.sdk.AVVideoCtrl;
import com.tencent.av.sdk.AVView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPage extends IPage implements CameraAllCallback, View.OnClickListener, TipDialogFragment.TipCheckListener, CameraRecordRenderer.OnCaptureFrameListener, AVChatManger.OnAudioOutputModeListener, AVChatManger.MicChangeListenner{
    int refuseCount;
    int i;
    private static final String TAG = CameraPage.class.getName();
    protected CameraPageSite mSite;
    private final Avlogic avlogic;
    private Context mContext;
    GlViewFrameControl mGlViewFrameControl;

    private AVChatManger avChatManger;
    private ArrayList<VideoMemberInfo> mVideoMemberInfos;
    private Queue<GlViewFrameControl.FrameInfo> mFrameQueue;
    private RemoteRoundSurfaceView mCameraRoundSurfaceView;
    private RelativeLayout roundRelativeLayout;
    /**
     * Millisecond timestamps used only for the duration logs.
     */
    private long startTime, exitTencent;
    private String identity;

    public CameraGLSurfaceView mCameraGLSurfaceView;
    private String type;

    private int state;
    private CheckBox mMicBtn;
    private CheckBox mCameraBtn;
    private ImageView mBtnToContacts;
    private String mPeer = "";
    private LinearLayout mRemotefullScreenLL, mTencentll;
    private RelativeLayout root_rl, rl_Camera, rl_materialID_select, rl_bottom_view, bottom_rl;
    private RelativeLayout bottom_root, rl_cameraAndmicStatus;
    private CheckBox click_more;
    private LinearLayout tab_menu;
    private PictureTencentSampleView removeView;
    private Runnable getMemberRunnable;

    private BroadcastReceiver reflashMemberListReceiver;
    private BroadcastReceiver connectionReceiver;
    private RelativeLayout relativeLayout;
    private int mRemotePreviewWidth = 0;
    private int mRemotePreviewHeight = 0;
    private boolean isInitYUV = false;
    private boolean isFinishYUV = false;
    private boolean mIsReply = false;
    private List<HashMap<String, Object>> friends = new ArrayList<>();
    /**
     * Worker threads keyed by the runnable name that formWhichThread reports.
     */
    private HashMap<String, Thread> threadMap = new HashMap<>();
    private HashMap<String, PictureTencentSampleView> mPictureTencentSampleViewMap = new HashMap<>();
    private boolean inRoom = false;
    /**
     * Set to -1 after leaving a room.
     */
    private int roomNum;
    private String cancelUser_id;
    private boolean isOpenCamera;
    private AVRoomMulti.RequestViewListCompleteCallback mRequestViewListCompleteCallback;
    PictureTencentSampleView.GetGestureListener mGetGestureListener;

    /**
     * Handles a server reply for the request named by formWhichThread. Replies can come from
     * several worker threads, so handling is serialized on this page.
     */
    private void checkForResult(final JSONObject result, String formWhichThread) {
        synchronized (this) {
            try {
                // A missing "code" throws JSONException, which is caught below. A top-level 205
                // triggers the logout broadcast instead.
                if (result.getInt("code") == 200) {
                    JSONObject data = result.optJSONObject("data").optJSONObject("status");
                    int code = data.optInt("code");
                    String msg = data.optString("msg");
                    switch (code) {
                        case 0:
                            // On status 0 every matching branch runs, because these are separate
                            // ifs and not an else chain.
                            if (formWhichThread.equals("setCameraStateRunnable") || formWhichThread.equals("setMicStateRunnable")) {
                                setCameraAndMicStatus();
                            }


                            if (formWhichThread.equals("getMemberRunnable")) {
                                getInviteInfo(result);
                            }

                            if (formWhichThread.equals("getTencentConfigRunnable")) {
                                getTencentToken(result);
                            }

                            // Leaving a room resets all room state and rebuilds the single-camera
                            // layout.
                            if (formWhichThread.equals("exitRoomRunnable")) {
                                Log.d(TAG, "接口耗时=" + (System.currentTimeMillis() - startTime));
                                Toast.makeText(mContext, "房间退出成功", Toast.LENGTH_SHORT).show();
                                BeepAndVibratesUtils.releaseResource();
                                Long start = System.currentTimeMillis();
                                FCSysIMInfoList.FCSysIMInfo sysIMInfo = FCMQChatUti.getInstance().getOneSysInfo(Util.user_id, String.valueOf(roomNum));
                                if (identity != null && identity.equals("invitee")) {
                                    if (sysIMInfo != null) {
                                        sysIMInfo.type = SysIMDb.FINISH_VIDEO_CHAT;
                                        sysIMInfo.title = "对方发起的视频聊天已结束";
                                    }

                                } else {
                                    // Each friend overwrites the title, so the last friend with a
                                    // matching rec_state decides it. Other state values leave the
                                    // title unchanged.
                                    for (int i = 0; i < friends.size(); i++) {
                                        String state = friends.get(i).get("rec_state").toString();
                                        if (state.equals("2")) {
                                            if (sysIMInfo != null) {
                                                sysIMInfo.title = "对方拒绝了你的邀请";
                                            }

                                        } else if (state.equals("1") || state.equals("5") || state.equals("6")) {
                                            if (sysIMInfo != null) {
                                                sysIMInfo.title = "视频聊天超时，已挂断";
                                            }

                                        } else if (state.equals("0") || state.equals("3")) {
                                            if (sysIMInfo != null) {
                                                sysIMInfo.title = "你发起的视频聊天已结束";
                                            }

                                        }

                                    }
                                    FCMQChatUti.getInstance().addOrUpdateSysInfo(sysIMInfo);
                                }
                                delFile();
                                Util.big_User_Id = "";
                                FCLoginBiz.saveIsShowSatisfiedPoP(mContext, true);
                                roomNum = -1;
                                refuseCount = 0;
                                mPeer = "";
                                mIsReply = false;
                                stopMediaMuxerWrapper();
                                mCameraBtn.setChecked(false);
                                mMicBtn.setChecked(false);
                                mCameraBtn.setVisibility(View.GONE);
                                mMicBtn.setVisibility(View.GONE);
                                click_more.setChecked(false);
                                click_more.setEnabled(false);
                                click_more.setVisibility(View.INVISIBLE);
                                // Both receivers must be registered at this point. Android throws
                                // IllegalArgumentException when unregistering a receiver that is
                                // not registered.
                                MainActivity.main.unregisterReceiver(connectionReceiver);
                                MainActivity.main.unregisterReceiver(reflashMemberListReceiver);
                                inRoom = false;
                                // Mirrors the room flag into the global Util.inRoom.
                                Util.inRoom = inRoom;
                                rl_cameraAndmicStatus.setVisibility(View.GONE);
                                removeRemoteFullVideoView();
                                removeCameraRoundVideoView();
                                relaseAllMemberView();
                                mCameraGLSurfaceView.setVisibility(View.VISIBLE);
                                isOpenCamera = false;
                                mFrameQueue.clear();
                                mPictureTencentSampleViewMap.clear();
                                avChatManger = null;
                                keepScreenOn(mContext, false);
                                mGlViewFrameControl.relase();
                                mCameraGLSurfaceView.setZOrderMediaOverlay(false);
                                // These views are detached and then re-added in a fixed order. In
                                // a RelativeLayout, later children draw on top, so this order sets
                                // the z-order.
                                bottom_root.removeView(rl_materialID_select);
                                root_rl.removeView(tab_menu);
                                root_rl.removeView(rl_Camera);
                                root_rl.removeView(rl_cameraAndmicStatus);
                                root_rl.removeView(relativeLayout);
                                bottom_root.removeView(rl_bottom_view);
                                bottom_root.removeView(bottom_rl);
                                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ShareData.getScreenW(), ShareData.getScreenH());
                                // The views are re-attached only when tab_menu exists. Otherwise
                                // they stay detached after the removals above.
                                if (tab_menu != null) {
                                    rl_Camera.setVisibility(View.VISIBLE);
                                    rl_Camera.setLayoutParams(params);
                                    rl_Camera.requestLayout();
                                    rl_Camera.setEnabled(true);
                                    root_rl.addView(rl_Camera);
                                    // Integer math, multiply first: a 1080x1920 screen gives 1920
                                    // - 1080*4/3 = 1920 - 1440 = 480 px for the area under a 4:3
                                    // preview.
                                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShareData.getScreenH() - ShareData.getScreenW() * 4 / 3);
                                    param.setMargins(0, ShareData.PxToDpi_xhdpi(98), 0, 0);
                                    relativeLayout.setLayoutParams(param);
                                    mCameraGLSurfaceView.setLayoutParams(params);
                                    root_rl.addView(relativeLayout);
                                    root_rl.addView(tab_menu);
                                    bottom_root.addView(rl_bottom_view);
                                    bottom_root.addView(bottom_rl);
                                    root_rl.addView(rl_cameraAndmicStatus);
                                    bottom_root.addView(rl_materialID_select);
                                }
                                inRoom = false;
                                mCameraGLSurfaceView.onPause();
                                // The resume is posted on the view, so it runs on the UI thread at
                                // least 500 ms after the pause and the layout changes above.
                                mCameraGLSurfaceView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCameraGLSurfaceView.onResume();
                                    }
                                }, 500);
                                mBtnToContacts.setVisibility(View.GONE);
                                mBtnToContacts.setImageResource(cn.garmevio.facechat.R.mipmap.ic_contacts);
                                mBtnToContacts.getLayoutParams().height = ShareData.PxToDpi_xhdpi(98);
                                mBtnToContacts.getLayoutParams().width = ShareData.PxToDpi_xhdpi(98);
                                Log.d(TAG, "操作耗时=" + (System.currentTimeMillis() - start));
                                Log.d(TAG, "总耗时=" + (System.currentTimeMillis() - startTime));
                                // A null or empty identity goes to the message page. Any other
                                // identity just closes the popup.
                                if (TextUtils.isEmpty(identity)) {
                                    mSite.toMessagePage(mContext, null);
                                } else {
                                    mSite.closePopup(mContext);
                                }
                            }

                            if (formWhichThread.equals("cancelVideoRunnable")) {
                                Toast.makeText(mContext, "取消邀请成功", Toast.LENGTH_SHORT).show();
                                cancelUser_id = "";
                                // Starts a member fetch only when threadMap has no thread recorded
                                // under this name.
                                if (threadMap.get("getMemberRunnable") == null) {
                                    Thread thread = new Thread(getMemberRunnable);
                                    thread.start();
                                    threadMap.put("getMemberRunnable", thread);
                                }
                            }


                            if (formWhichThread.equals("delMemberRunnable")) {
                                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                                // mPictureTencentSampleViewMap is keyed by user id, so
                                // cancelUser_id picks the view to drop.
                                mTencentll.removeView(mPictureTencentSampleViewMap.get(cancelUser_id));
                                mPictureTencentSampleViewMap.remove(cancelUser_id);
                                ThreadPoolUtil.getInstance().addTaskInSingleThPool(getMemberRunnable);
                            }


                            if (formWhichThread.equals("getRoomNumRunnable")) {
                                // optInt yields 0 when room_id is absent.
                                roomNum = result.optJSONObject("data").optJSONObject("result").optInt("room_id");
                                String face_account = FCTagMgr.GetTagValue(mContext, FCTags.FACE_ACCOUNT);
                                String nick_Name = FCTagMgr.GetTagValue(mContext, FCTags.NICKNAME);
                                // The contacts database is per user, e.g. user id "42" gives
                                // "42FaceChatContacts.db".
                                String name = FCTagMgr.GetTagValue(mContext, FCTags.USER_ID) + "FaceChatContacts.db";
                                ContactsDbUtils dbUtils = ContactsDbUtils.getInstance(mContext, name, null, 2);
                                FCMQChatUti.getInstance().inviteFriendVideo(Util.user_id, face_account, nick_Name, dbUtils.getFriendInfo(mPeer).getShowName(), String.valueOf(roomNum));
                                Log.d("roomNum", "roomNum=" + roomNum);
                                // The AV manager is set up only after the room number is known and
                                // the invite has been sent.
                                initAVChatManger();
                            }

                            if (formWhichThread.equals("cancelVideoRunnable")) {
                                cancelUser_id = "";
                                avlogic.getMemberInfoLogic(roomNum, inRoom);
                            }
                            if (formWhichThread.equals("cancelVideoRunnableexitRoom")) {
                                cancelUser_id = "";
                            }
                            break;
                        case 10001:
                        case 10002:
                        case 10003:
                        case 10004:
                        case 10005:
                            // These error codes show a toast, except for the exit-room cancel
                            // path, which stays silent.
                            if (!formWhichThread.equals("cancelVideoRunnableexitRoom")) {
                                Toast.makeText(mContext, code + " " + msg, Toast.LENGTH_SHORT).show();
                            }

                            break;
                    }
                    // This runs after the switch, whatever the status code, so an error reply to
                    // the exit-room cancel still leaves the AV room. exitTencent records when that
                    // exit began.
                    if (formWhichThread.equals("cancelVideoRunnableexitRoom")) {
                        if (avChatManger != null) {
                            exitTencent = System.currentTimeMillis();
                            avChatManger.exit();
                        }
                    }
                } else if (result.getInt("code") == 205) {
                    MsgUtils.sendLogOutBroadCast(mContext);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A frame is usable only with a non-null buffer and a non-zero length, width and height.
     */
    private boolean checkVideoFrame(AVVideoCtrl.VideoFrameWithByteBuffer videoFrame) {
        return (videoFrame != null) && (videoFrame.data != null) && (videoFrame.dataLen != 0) && (videoFrame.width != 0) && (videoFrame.height != 0);
    }

    /**
     * Collects remote endpoints that have video and asks the room for their views.
     */
    private void memberVideo(String[] identify) {
        int i;
        ArrayList<AVEndpoint> eps = new ArrayList();
        for (i = 0; i < identify.length; ++i) {
            // avChatManger must be non-null here. It is set to null once the room has been exited.
            AVEndpoint avEndpoint = avChatManger.getMultiEndpoint(identify[i]);
            if (avEndpoint != null) {
                AVEndpoint.Info info = avEndpoint.getInfo();
                // The local user is excluded by comparing openId with Util.user_id, so only remote
                // streams are requested.
                if ((avEndpoint.hasCameraVideo() || avEndpoint.hasScreenVideo()) && !info.openId.equals(Util.user_id)) {
                    eps.add(avEndpoint);
                }
            }

        }

        // When no remote endpoint has video, nothing is requested and the member list is left
        // unchanged.
        if (eps.size() > 0) {
            for (i = 0; i < eps.size(); ++i) {
                AVEndpoint avEndpoint = eps.get(i);
                // Camera video takes precedence when an endpoint has both camera and screen video.
                // The filter above guarantees at least one of them is present.
                int videoSrcType = 0;
                if (avEndpoint.hasCameraVideo()) {
                    videoSrcType = 1;
                } else if (avEndpoint.hasScreenVideo()) {
                    videoSrcType = 2;
                }

                AVView avView = new AVView();
                avView.videoSrcType = videoSrcType;
                avView.viewSizeType = 1;
                VideoMemberInfo usersInfo = new VideoMemberInfo();
                usersInfo.id = eps.get(i).getId();
                usersInfo.avView = avView;
                boolean isExit = false;
                for (int j = 0; j < mVideoMemberInfos.size(); ++j) {
                    if (this.mVideoMemberInfos.get(j).id.equals(usersInfo.id)) {
                        isExit = true;
                        break;
                    }
                }
                // Members are de-duplicated by endpoint id, so repeated calls never add the same
                // user twice.
                if (!isExit) {
                    this.mVideoMemberInfos.add(usersInfo);
                }
            }
            // The two arrays are parallel: index i of identifier_list pairs with views[i].
            String[] identifier_list = new String[mVideoMemberInfos.size()];//请求的用户列表
            AVView[] views = new AVView[mVideoMemberInfos.size()];//对应用户的视频源、主辅路、显示satrfaceview的大小属性的相关描述
            for (int i2 = 0; i2 < mVideoMemberInfos.size(); i2++) {
                identifier_list[i2] = mVideoMemberInfos.get(i2).id;
                views[i2] = mVideoMemberInfos.get(i2).avView;
            }
            // The request carries every member collected so far, not only the new ones.
            avChatManger.getRoom().requestViewList(identifier_list, views, mVideoMemberInfos.size(), mRequestViewListCompleteCallback);
        }
    }

    /**
     * Does nothing unless both views exist. Nulling the fields makes repeated calls no-ops.
     */
    private void removeCameraRoundVideoView() {
        if (roundRelativeLayout != null && mCameraRoundSurfaceView != null) {
            // The overlay z-order is reset before the surface is detached and released.
            mCameraRoundSurfaceView.setZOrderMediaOverlay(false);
            roundRelativeLayout.removeAllViews();
            root_rl.removeView(roundRelativeLayout);
            mCameraRoundSurfaceView.release();
            roundRelativeLayout = null;
            mCameraRoundSurfaceView = null;
        }
    }

    /**
     * Moves the full-screen remote view back into the thumbnail strip as a small round view.
     */
    private void removeRemoteFullVideoView() {
        if (mRemotefullScreenLL != null && mTencentll != null) {
            PictureTencentSampleView mPictureTencentSampleView = (PictureTencentSampleView) mRemotefullScreenLL.getChildAt(0);
            // Thumbnail size is 160 xhdpi px wide at a 4:3 ratio. For example, w = 160 gives h =
            // 213.33, cast to 213.
            float w = ShareData.PxToDpi_xhdpi(160);
            float h = w * 1.33333334f;
            LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams((int) w, (int) h);
            rParams.setMargins(ShareData.PxToDpi_xhdpi(30), 0, ShareData.PxToDpi_xhdpi(30), 0);
            rParams.gravity = Gravity.CENTER_VERTICAL;
            if (mPictureTencentSampleView != null) {
                mPictureTencentSampleView.setGetGestureListener(mGetGestureListener);
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().setCircleShape(true);
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().setShape(1);
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().setZOrderOnTop(true);
                mPictureTencentSampleView.setLayoutParams(rParams);
            }
            // The child has to be detached from the full-screen container before it is added to
            // mTencentll. A view that still has a parent cannot be added to another one.
            mRemotefullScreenLL.removeAllViews();
            mTencentll.addView(mPictureTencentSampleView);
            root_rl.removeView(mRemotefullScreenLL);
            mRemotefullScreenLL = null;
        }

    }

    /**
     * Affects only the remote view shown full screen. It does nothing when none is shown.
     */
    private void onPauseRemoteFullVideoView() {
        if (mRemotefullScreenLL != null) {
            PictureTencentSampleView mPictureTencentSampleView = (PictureTencentSampleView) mRemotefullScreenLL.getChildAt(0);
            if (mPictureTencentSampleView != null) {
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().onPause();
            }
        }
    }

    private void onResumeRemoteFullVideoView() {
        if (mRemotefullScreenLL != null) {
            PictureTencentSampleView mPictureTencentSampleView = (PictureTencentSampleView) mRemotefullScreenLL.getChildAt(0);
            if (mPictureTencentSampleView != null) {
                mPictureTencentSampleView.getmRemoteRoundSurfaceView().onResume();
            }
        }
    }


    /**
     * Pauses visible thumbnails only. The one touched to full screen is handled by
     * onPauseRemoteFullVideoView.
     */
    private void onPauseRemoteRoundVideoView() {
        for (PictureTencentSampleView pictureTencentSampleView : mPictureTencentSampleViewMap.values()) {
            if (pictureTencentSampleView == null) break;
            RemoteFullGLSurfaceView remoteFullGLSurfaceView = pictureTencentSampleView.getmRemoteRoundSurfaceView();
            if (remoteFullGLSurfaceView == null) break;
            if (remoteFullGLSurfaceView.getVisibility() == View.VISIBLE && !pictureTencentSampleView.isTouchToFullScreen()) {
                remoteFullGLSurfaceView.onPause();
            }
        }
    }

    private void onResumeRemoteRoundVideoView() {
        for (PictureTencentSampleView pictureTencentSampleView : mPictureTencentSampleViewMap.values()) {
            if (pictureTencentSampleView == null) break;
            RemoteFullGLSurfaceView remoteFullGLSurfaceView = pictureTencentSampleView.getmRemoteRoundSurfaceView();
            if (remoteFullGLSurfaceView == null) break;
            if (remoteFullGLSurfaceView.getVisibility() == View.VISIBLE && !pictureTencentSampleView.isTouchToFullScreen()) {
                remoteFullGLSurfaceView.onResume();
            }
        }
    }

    /**
     * Records the remote frame size, initializes the YUV converter for it, and marks conversion as
     * not yet finished.
     */
    private void initYUV2BTM(int width, int height) {
        if (mRemotePreviewWidth != width && mRemotePreviewHeight != height) {
            Log.d(TAG, "initYUV2BTM: ");
            mRemotePreviewWidth = width;
            mRemotePreviewHeight = height;
            PocoVideo.inityuvtobitmap(width, height);
            isInitYUV = true;
            isFinishYUV = false;
        }
    }

}
