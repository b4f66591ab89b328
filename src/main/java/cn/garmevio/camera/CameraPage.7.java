package cn.garmevio.camera;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.garmevio.camera.site.CameraPageSite;
import cn.garmevio.camera.widget.AutoCoverFlow;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.face.PocoFace;
import cn.garmevio.face.PocoTracker;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.statistics.TongJi2;
import cn.garmevio.sticker.StickersManager;
import cn.garmevio.utils.AnimationUtils;
import cn.garmevio.widget.WarnDialog;
import java.nio.IntBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * descrip   : 聊天拍照页面，主页面
 */
public class CameraPage extends IPage implements CameraAllCallback, View.OnClickListener, TipDialogFragment.TipCheckListener, CameraRecordRenderer.OnCaptureFrameListener, AVChatManger.OnAudioOutputModeListener, AVChatManger.MicChangeListenner {

    // 垂直翻转矩阵
    static float[] vflip = {1.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F};

    //  切换摄像头
    private static int mCurrentIMGCameraId = 0;

    /**
     * Static, like the image camera id, so the chosen flash mode carries over to later instances
     * of this page. takePic compares it with the literal "off", which is the value of
     * FLASH_MODE_OFF.
     */
    private static String currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    private ImageView iv_materialID_select_close;
    private AutoCoverFlow mAutoCoverFlow;
    private RelativeLayout rl_bottom_view;

    private RelativeLayout rl_has_not_face;
    private TextView tv_face_tip;

    private LinearLayout ll_camerapage_changeflash;
    private ImageView mBtnChangeflash;

    /**
     * 用来预览显示opengl图像层
     */
    public CameraGLSurfaceView mCameraGLSurfaceView;
    /**
     * 用来调用相关camera方法操作
     */
    public CameraWrapper mCameraWrapper;

    public WarnDialog warnDialog;

    private int mViewWidth;
    private int mViewHeight;
    private Camera.Size realPreviewSize;

    // 默认为聊天摄像模式
    private int mCurrentChatMode = 1;
    private Context mContext;
    protected CameraPageSite mSite;

    /**
     * 返回图片的角度
     */
    private int mCurrentPictureDegree = 90;
    /**
     * 相机预览的角度
     */
    private int mPreviewDegree = 90;

    /**
     * 保存所有需要跳转时的传递值
     */
    private HashMap<String, Object> mParames = new HashMap<String, Object>();

    private Handler mCameraPageHandler;
    private boolean mIsRecording;

    /***************************************************************************************************************************/
    /**
     * 当前 切换到的素材信息
     */
    //当前切换到的那个素材Type
    private int mCurrentMaterialPosition = 0;
    //  统计ID
    private int tjid = 0;
    private String tjidType = null;
    //  对方用户名
    private String mPeer = "";
    //  是否为快速回复(跳转直接返回)
    private boolean mIsReply = false;
    //  是否为官方公告消息
    private boolean mIsOfficialMsg = false;
    //  是否可用拍照(控制摄像头未初始化完成时可能的异常and延时也可点击拍照的特殊情况)
    private boolean isCanTakePicEnable = false;
    private String animatUser = "none";

    /**
     * 是否显示摇一摇ANMimg控件
     */
    private boolean showYaoyiyao = false;

    /**
     * 是否正在显示摇一摇ANMimg动画
     */
    private boolean isYaoYiYaoShowANMingng = false;
    /**
     * 是否拦截全部事件
     */
    private boolean isReturnAllEven = false;
    private float focusRatio = 1.0F;
    // 是否正在打开相机
    private boolean isOpenCameraIng = false;

    private int oriWidth;
    private int oriHeight;
    private int mDegree;

    /********************************人脸识别*****************************************/
    private Thread detectThread;//处理人脸识别的线程
    private PocoTracker mPocoTracker;
    private byte[] previewdatas;
    private boolean exitDetect;
    private boolean isFront;
    private boolean hasFace = false;
    private int isShowActionTip = 0;
    private int isNeedFaceTip = -1;
    private boolean isMosaic = false;
    private long exitTime;

    /**
     * Defaults to 1, while the image-mode id starts at 0.
     */
    private int mCurrentVIDEOCameraId = 1;
    private boolean flashlight = false;
    private boolean inRoom = false;
    private int roomNum;
    int i;

    /**
     * The filter reset runs on the GL thread. Only reply mode leaves the page from here.
     */
    @Override
    public void onBack() {
        if(mCameraGLSurfaceView!=null){
            mCameraGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mCameraGLSurfaceView.getRenderer().resetFilterData();
                }
            });
        }
        if(mIsReply)
            mSite.onBack();
    }

    @Override
    public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            // In a room, a dialog is shown instead of leaving. Mode 0 goes back to image mode.
            // Reply mode leaves at once. Otherwise a second press within 2000 ms is needed to
            // leave.
            case KeyEvent.KEYCODE_BACK:
                //加入退出的提醒
                if(!inRoom) {
                    if(mCurrentChatMode==0){
                        toImgMode();
                    }else{
                        if(mIsReply) {
                            mSite.onBack();
                        }else {
                            if (System.currentTimeMillis() - exitTime > 2000) {
                                Toast.makeText(mContext, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                                exitTime = System.currentTimeMillis();
                            }else{
                                mSite.onBack();
                            }
                        }
                    }
                }else {
                    showExitingDialog();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN :
            case KeyEvent.KEYCODE_VOLUME_UP :
            case KeyEvent.KEYCODE_CAMERA:
                // Volume and camera keys take a picture only in mode 1 while no capture is
                // pending.
                if(mCurrentChatMode==1 && mCameraWrapper!=null && isReturnAllEven==false){
                    takePic();
                    break;
                }
                // 不能拍照时交给父类处理
            default:
                flag = super.onActivityKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    /**
     * The stored degree is also used in onPreviewFrame to work out the face-detection angle.
     */
    @Override
    public void onScreenOrientationChanged(int orientation, int pictureDegree, float fromDegree, float toDegree) {
        mCurrentPictureDegree = pictureDegree;
        mCameraWrapper.setPictureOrientation(mCurrentPictureDegree);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if(mCameraWrapper==null){
            Log.i("bbb","空");
        }else {
            // The first preview frame enables capture and ends the opening state set by
            // changeCameraId.
            isCanTakePicEnable = true;

            if (isOpenCameraIng) {
                isOpenCameraIng = false;
            }

            Map<Integer, Camera.Size> previewSizes = mCameraWrapper.getPreviewDataLenghts();
            if (previewSizes != null) {
                // An NV21 frame holds width*height*3/2 bytes, so this gives back the pixel count
                // used as the map key. For example, 1280x720 gives 1382400 bytes, and the key is
                // 921600.
                int size = (int) (data.length / 1.5f);
                Camera.Size previewSize = previewSizes.get(size);

                // Cached from the camera parameters. changeCameraId sets it to null so the next
                // frame reads it again for the new camera.
                if (realPreviewSize == null) {
                    realPreviewSize = mCameraWrapper.getCameraParameters().getPreviewSize();
                }
                // The size the camera reports wins. The looked-up size is used only when it
                // matches, and the reported size is used when there is no lookup hit.
                if (previewSize == null) {
                    previewSize = realPreviewSize;
                } else {
                    if (realPreviewSize != null) {
                        if (previewSize.width != realPreviewSize.width || previewSize.height != realPreviewSize.height) {
                            previewSize = realPreviewSize;
                        }
                    }
                }
                if (previewSize != null) {

                    // Width is always the longer side and height the shorter, whatever the sensor
                    // orientation. For example, 720x1280 and 1280x720 both give 1280x720.
                    final int previewOriginWidth = previewSize.width > previewSize.height ? previewSize.width : previewSize.height;
                    final int previewOriginHeight = previewSize.width > previewSize.height ? previewSize.height : previewSize.width;
                    // Shorter preview side over view width. For example, 720 / 1080 gives 0.667.
                    this.focusRatio = previewOriginHeight * 1.0f / mViewWidth;
                    final byte[] previewData = data;
                    if (mCameraGLSurfaceView != null) {

                        mCameraGLSurfaceView.queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                mCameraGLSurfaceView.getRenderer().updatePreviewFrame(previewData, previewOriginWidth, previewOriginHeight);
                            }
                        });
                    }

                    //得到每张图片人脸识别所需的角度
                    int transform = (mCurrentPictureDegree - 90 + 360) % 360;
                    isFront = mCameraWrapper.isFront();

                    //传递给人脸识别的正确角度
                    int pass_degree;
                    // The result is a count of quarter turns, 0 to 3. With pictureDegree 90 the
                    // transform is 0, so front gives (360-90)/90 = 3 and back gives 90/90 = 1.
                    // With transform 90, front gives 2 and back gives 0.
                    if (isFront) {
                        //前置要用360度 值，然后除以90
                        pass_degree = (360 - (transform + 90) % 360) % 360 / 90;
                    } else {
                        pass_degree = (90 - transform + 360) % 360 / 90;
                    }
                    doDetectFace(data, previewOriginWidth, previewOriginHeight, mViewWidth, mViewHeight, pass_degree);

                }
            }
        }
    }

    /**
     * 进行人脸识别
     *
     * @param width      图片宽度
     * @param height     图片高度
     * @param outer_w    预览区域宽度
     * @param outer_h    预览区域高度
     * @param ori_degree 图片方向
     */
    private void doDetectFace(byte[] nv21, int width, int height, int outer_w, int outer_h, int ori_degree) {

        previewdatas = nv21;
        this.oriWidth = width;
        this.oriHeight = height;
        this.mDegree = ori_degree;

        // Work goes on only when the buffer length matches NV21 for the given size. A null buffer
        // also passes, but then it does not wake the thread.
        if (previewdatas == null || previewdatas.length == oriWidth * oriHeight * 3 / 2) {
            if (mPocoTracker == null) {
                //640 代表record_width 可能会对速度有影响。。
                mPocoTracker = new PocoTracker(getContext(), mDegree, 640, isFront);
            }
            // notify must hold the same monitor the detection thread waits on. Without it the
            // thread stays asleep after a null frame.
            if (previewdatas != null && detectThread != null) {
                synchronized (detectThread) {
                    detectThread.notify();
                }
            }
            // Only one detection thread is started. It loops until exitDetect is set, then
            // destroys the tracker on its own thread.
            if (detectThread == null) {
                detectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while (!exitDetect) {
                            if (mPocoTracker != null) {
                                if (previewdatas == null) {
                                    synchronized (detectThread) {
                                        try {
                                            detectThread.wait();
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Each pass tracks the latest frame stored in previewdatas.
                                    // Frames that arrive while tracking replace it.
                                    System.gc();
                                    final PocoFace pocoFace = mPocoTracker.track(previewdatas, oriWidth, oriHeight, mDegree , isFront);
                                    // Marks the frame as used, so the next pass waits for a new
                                    // notify instead of tracking the same data again.
                                    previewdatas = null;
                                    // Tracking runs off the handler's thread, so face data and
                                    // view changes are posted back through mCameraPageHandler.
                                    mCameraPageHandler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            // 设置人脸数据给StickersManager 进行逻辑处理
                                            StickersManager.getInstance().setFaceData(pocoFace);
                                            hasFace = pocoFace != null;

                                            // 只有在切换到素材的时候才提示人脸,并且没有在摇一摇时
                                            if (mCurrentMaterialPosition != 0 && !isMosaic && !isYaoYiYaoShowANMingng && isNeedFaceTip == 1) {
                                                if (hasFace) {
                                                    rl_has_not_face.setVisibility(View.GONE);
                                                    if (isShowActionTip == 1) {
                                                        setFaceTipANIM();
                                                    }
                                                } else {
                                                    tv_face_tip.clearAnimation();
                                                    tv_face_tip.setVisibility(View.GONE);
                                                    rl_has_not_face.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                rl_has_not_face.setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                }
                            }
                        }
                        if (mPocoTracker != null) {
                            mPocoTracker.destroyTracker();
                            mPocoTracker = null;
                        }
                    }
                });
                detectThread.start();
            }
        }
    }



    public void takePic(){
        if(!isCanTakePicEnable){
            ToastUtils.showToast(mContext,"获取摄像头数据失败！");
        }else {
            // 进行统计
            if (tjid != 0) {
                TongJi2.AddCountById("" + tjid);
            }
            if (tjidType != null) {
                TongJi2.AddCountById(tjidType);
            }

            // Blocks further key-triggered captures. onCaptureFrame clears it when it gets an
            // empty frame.
            isReturnAllEven = true;

            // With any flash mode other than off, the torch is lit first and the frame is
            // requested 300 ms later. onCaptureFrame puts the user's mode back.
            if(!currentFlashMode.equals("off")) {
                mCameraWrapper.setFlashMode("torch");
            }

            if(currentFlashMode.equals("off")) {
                mCameraGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Asks the renderer, on the GL thread, for a frame. The pixels come back
                        // through onCaptureFrame.
                        mCameraGLSurfaceView.getRenderer().setOnPictureTaken(1);
                    }
                });
            }else {
                if(mCameraPageHandler!=null){
                    mCameraPageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCameraGLSurfaceView.queueEvent(new Runnable() {
                                @Override
                                public void run() {
                                    mCameraGLSurfaceView.getRenderer().setOnPictureTaken(1);
                                }
                            });

                        }
                    },300);
                }
            }
        }
    }

    @Override
    public void onError(int error, Camera camera) {
        CameraWrapper mCameraWrapper = this.mCameraWrapper;
        if (error == 200) {
            isCanTakePicEnable = false;
            if(mCameraPageHandler!=null){
                mCameraPageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(mContext,"相机打开失败，请关闭页面重新打开！\n（或者相机权限未开启，请在系统权限管理中开启权限）");
                    }
                });
            }
        }
    }
    /**
     * 摄像视频流回调
     *
     * @param data
     * @param width
     * @param height
     */
    @Override
    public void onCaptureFrame(boolean isVideoFrame, final IntBuffer data, final int width, final int height) {
        if(data==null || width==0 || height==0){
            isReturnAllEven = false;
        }else {

            mCameraPageHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Switches back from the capture torch to the user's flash mode.
                    mCameraWrapper.setFlashMode(currentFlashMode);
                    // copyPixelsFromBuffer reads from the buffer's current position, so it has to
                    // start at 0.
                    data.rewind();
                    Bitmap mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    mBitmap.copyPixelsFromBuffer(data);
                    Matrix mt = new Matrix();
                    // vflip scales y by -1, mirroring the rows top to bottom. createBitmap with
                    // the matrix returns a new bitmap.
                    mt.setValues(vflip);
                    mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height, mt, true);

                    String msg_tag = "normal";
                    if(isMosaic){
                        msg_tag = "mosaic_tag";
                    }

                    // When both mosaic and shake are set, shake wins.
                    if(showYaoyiyao){
                        msg_tag = "shake_tag";
                    }

                    String mFileName = "cbw";

                    final HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("imgMsg", formImgMsg(mFileName));
                    params.put("mBitmap", mBitmap);
                    params.put("peer", mPeer);
                    params.put("msg_tag", msg_tag);
                    params.put("is_official_msg", mIsOfficialMsg);
                    mSite.toEditPage(mContext, params);

                }
            });
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {

    }

    @Override
    public void onShutter() {}

    @Override
    public void onAutoFocus(boolean success, Camera camera) {}

    /**
     * Clears the renderer's frame with null and -1 sizes before switching, so no frame from the
     * old camera stays on screen.
     */
    private void changeCameraId(int currentCameraId) {
        isOpenCameraIng = true;
        if (mCameraGLSurfaceView != null) {
            mCameraGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mCameraGLSurfaceView.getRenderer().updatePreviewFrame(null, -1, -1);
                }
            });
        }

        // Camera id 1 has the flash button hidden. Mode 0 and recording leave it as it is.
        if (mCurrentChatMode != 0&&!mIsRecording) {
            // 前置摄像头
            if (currentCameraId == 1) {
                ll_camerapage_changeflash.setVisibility(View.GONE);
            } else {
                ll_camerapage_changeflash.setVisibility(View.VISIBLE);
            }
        }
        if (currentCameraId != 0 && mViewWidth > 540) {
            mCameraWrapper.setPreviewSize(mViewWidth, mViewHeight, 4);
        } else {
            mCameraWrapper.setPreviewSize(mViewWidth, mViewHeight, 0);
        }
        mCameraWrapper.setPictureSize(mViewWidth, mViewHeight);
        mCameraWrapper.setPictureOrientation(mCurrentPictureDegree);
        mCameraWrapper.setPreviewOrientation(mPreviewDegree);
        mCameraWrapper.openCamera(currentCameraId);
        mCameraWrapper.setAutoLoopFocus(false);
        // Video mode (2) always opens with the torch off and flashlight reset to match.
        if (mCurrentChatMode == 2) {
            flashlight = false;
            mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_flash_close);
            mCameraWrapper.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        } else {
            mCameraWrapper.setFlashMode(currentFlashMode);
        }
        mCameraGLSurfaceView.setPreviewDegree(mPreviewDegree);
        realPreviewSize = null;
    }

    /**
     * 改变of或者on状态
     */
    private void changeFlashMode() {
        if (mCurrentChatMode == 1) {
            if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                currentFlashMode = Camera.Parameters.FLASH_MODE_ON;

            } else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
                currentFlashMode = Camera.Parameters.FLASH_MODE_TORCH;

            } else {
                currentFlashMode = Camera.Parameters.FLASH_MODE_OFF;

            }
            changeFlashIcon();

            mCameraWrapper.setFlashMode(currentFlashMode);
        } else if (mCurrentChatMode == 2) {
            if (!flashlight) {
                flashlight = true;
                mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_electrictorch);
                mCameraWrapper.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                flashlight = false;
                mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_flash_close);
                mCameraWrapper.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
        }
    }

    private void changeFlashIcon() {
        if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
            mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_flash_close);
        } else if (currentFlashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
            mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_flash_open);
        } else {
            mBtnChangeflash.setBackgroundResource(cn.garmevio.facechat.R.mipmap.ic_electrictorch);
        }
    }

    private void closeMaterialIDSelect(boolean needANM){
        rl_bottom_view.setVisibility(View.VISIBLE);
        if(needANM){
            animatUser = "closeMaterialIDSelect";

            AnimationUtils.translateANIM(rl_bottom_view,300,0,0,iv_materialID_select_close.getHeight() * 1.0f / rl_bottom_view.getHeight(),0.0f,false,null);
            AnimationUtils.translateANIM(iv_materialID_select_close,300,0,0,0,1,false,null);
            AnimationUtils.translateANIM(mAutoCoverFlow,300,0,1,0,0,false,mAnimationListener);
        }
        showHasNewResBadgeView();
    }

    //弹出进入我的联系人界面
    private void toMyContactsPage(){
        // roomNum not -1 while outside a room means video chat data is still loading, so
        // navigation is held back.
        if(roomNum!=-1 && !inRoom){
            Toast.makeText( mContext,"正在初始化视频聊天数据，请稍等~ ",Toast.LENGTH_SHORT).show();
        }else if(inRoom){
            showExitingDialog();
        }else{
            if(mCurrentChatMode==0){
                toImgMode();
            }else {
                if(mIsReply) {
                    mSite.onBack();
                }else {
                    isReturnAllEven = true;
                    mSite.toMyContactsPage(mContext);
                }
            }
        }
    }
    //弹出进入我的消息界面
    private void toMessagePage(){
        if(roomNum!=-1 && !inRoom){
            Toast.makeText( mContext,"正在初始化视频聊天数据，请稍等~ ",Toast.LENGTH_SHORT).show();
        }else if(inRoom){
            showExitingDialog();
        }else{
            isReturnAllEven = true;
            // mParames is reused, so it is cleared to keep earlier keys from being passed along.
            mParames.clear();
            mParames.put("isFromCamera", true);
            mSite.toMessagePage(mContext, mParames);
        }
    }

    private void toChangeCamerId() {
        String cameraidc = FCSystemMgr.GetTagValue(mContext,
                FCTags.FIRSTDOUBLECLCCAMERA);
        // The double-tap hint appears only while the tag is empty. Setting it to "1" stops it for
        // later switches, and any open dialog is closed first.
        if (TextUtils.isEmpty(cameraidc)) {
            if (warnDialog != null) {
                warnDialog.dismiss();
                warnDialog = null;
            }

            warnDialog = new WarnDialog(mContext, "双击切换镜头",
                    cn.garmevio.facechat.R.drawable.ic_warn_0, -1, -1, -1, -1, 0, 0);
            warnDialog.show();
            FCSystemMgr.SetTagValue(mContext,
                    FCTags.FIRSTDOUBLECLCCAMERA, "1");
        }

        // Image and video modes keep separate camera ids. The image id is static, and the video id
        // starts at 1 for each instance.
        if (mCurrentChatMode == 1) {
            if (mCurrentIMGCameraId == 0) {
                mCurrentIMGCameraId = 1;
            } else {
                mCurrentIMGCameraId = 0;
            }
            changeCameraId(mCurrentIMGCameraId);
        } else if (mCurrentChatMode == 2) {
            if (mCurrentVIDEOCameraId == 0) {
                mCurrentVIDEOCameraId = 1;
            } else {
                mCurrentVIDEOCameraId = 0;
            }
            changeCameraId(mCurrentVIDEOCameraId);
        }

    }
}
