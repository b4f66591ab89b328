package cn.garmevio.camera;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.Bean.ImgStatusBean;
import cn.garmevio.camera.adapter.FilterGalleryViewAdapter;
import cn.garmevio.camera.adapter.StickersAdapter2;
import cn.garmevio.camera.widget.AutoCoverFlow;
import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.camera.widget.CircleRateView;
import cn.garmevio.camera.widget.FilterGalleryView;
import cn.garmevio.emoji.DecorateEditext;
import cn.garmevio.emoji.DecorateResParser;
import cn.garmevio.facechat.MainActivity;
import cn.garmevio.facechat.R;
import cn.garmevio.facechatlib.utis.FCSystemMgr;
import cn.garmevio.facechatlib.utis.FCTagMgr;
import cn.garmevio.facechatlib.utis.FCTags;
import cn.garmevio.framework.IPage;
import cn.garmevio.live.control.AVChatManger;
import cn.garmevio.live.control.GlViewFrameControl;
import cn.garmevio.live.weight.ToastView;
import cn.garmevio.message.customView.BadgeView;
import cn.garmevio.message.customView.TipDialogFragment;
import cn.garmevio.msglib.mqtt.SysIMDb;
import cn.garmevio.resource.VideoFaceRes;
import cn.garmevio.resource.VidoFaceResType;
import cn.garmevio.sticker.FaceShapeType;
import cn.garmevio.sticker.StickerEntity;
import cn.garmevio.sticker.StickerType;
import cn.garmevio.sticker.StickersManager;
import cn.garmevio.tianutils.KeyboardMgr;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.encoder.MediaVideoEncoder;
import cn.garmevio.widget.WarnDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Page that shows the camera preview and keeps sticker, colour filter, frame rate and chat input
 * state. It is the camera callback, the capture-frame listener, and the audio-output and mic
 * listener.
 */
public class CameraPage extends IPage implements CameraAllCallback, View.OnClickListener, TipDialogFragment.TipCheckListener, CameraRecordRenderer.OnCaptureFrameListener, AVChatManger.OnAudioOutputModeListener, AVChatManger.MicChangeListenner {
    /**
     * Static, so the chosen camera outlives a page instance. initView overwrites it from
     * FCTags.CAMERAID when that tag is non-empty.
     */
    private static int mCurrentIMGCameraId = 0;
    private int mCurrentChatMode = 1;
    /**
     * Static default, replaced in initView by the stored FCTags.CAMERAFLASH value when that value
     * is non-empty.
     */
    private static String currentFlashMode = "off";
    public static String STOPVIDEO = "stopvideo";
    private int mPreviewDegree = 90;
    private Context mContext;
    private Handler mCameraPageHandler;
    private ImageView mNewFaceBadgeV;
    private RelativeLayout rl_Camera;
    private int leftMargin, topMargin;
    private int mCurrentMaterialPosition = 0;
    private int tjid = 0;
    private String tjidType = null;
    private int shapeId = 0;
    private int mosaicId = 0x0;
    private boolean mIsDownRes = false;
    private boolean onLongClicktakePictureBtn = false;
    private boolean showYaoyiyao = false;
    private boolean isSelectFrameRate = false;
    private int isShowActionTip = 0;  //0代表默认值，1代表有动作,-1代表没有动作
    private int isNeedFaceTip = -1;  //1代表需要找到面部提示,0代表不需要
    private boolean isMosaic = false;
    private int mCurrentClickBtnId = 0x0;
    private boolean onLongClickRl_Camera = false;
    public CameraGLSurfaceView mCameraGLSurfaceView;
    public CameraWrapper mCameraWrapper;
    private HashMap<String, StickerEntity> mStickers;
    private RelativeLayout rl_show_yaoyiyao, rl_select_filter, rl_has_not_face, rl_materialID_select;
    private RelativeLayout rl_frame_rate_select, rl_circle_rate, root_rl, root_rl_bottom;
    private TextView tv_face_tip, tv_frame_rate, tv_circle_rate;
    private ImageView iv_show_yaoyiyao, iv_materialID_select_close, iv_mask;
    private AutoCoverFlow mAutoCoverFlow;
    private CircleRateView circleRateView;
    private CheckBox mCameraBtn, mMicBtn;
    private ImageView cameraStatus;
    private ImageView micStatus;
    private int mViewWidth, mViewHeight;
    private RelativeLayout rl_cameraAndmicStatus;
    private StickersAdapter2 mStickersAdapter2;
    private RelativeLayout relativeLayout;
    private LinearLayout mTencentll;
    private View mRl_action_view;
    private TextView mTvDestroyTimeFlow;
    private View mRl_flow_view;
    private RelativeLayout rl_btn_texture, rl_destroy_time, rl_destroy_time_flow, rl_bottom_view, textChatLayout;
    private RelativeLayout bottom_rl, bottom_root;
    private LinearLayout cameraAndMicll, ll_frame_rate_select, ll_camerapage_changeflash, ll_camerapage_changeCamerId, ll_camerapage_toQRcode, ll_camerapage_tietu;
    private LinearLayout tab_menu;
    private CheckBox click_more;
    private DecorateEditext mEtInput;
    private ImageView mIvAlbum, sendText, takePictureBtn, mIvSend, mIvSendFlow, mBtnTieTu, mBtnTexture;
    private TextView mTvDestroyTime, mTvReplyName;
    private ImageView mBtnChangeCamerId, mBtnToContacts, mBtnChangeflash, mBtnQRcode, mBtnToMsgList;
    private ImageView mIvDestroy, mIvDestroyFlow;
    private Button invateBtn;
    private KeyboardMgr mKeyBoardMgr;
    private BadgeView mBadgeView, mNoticeBadgeView;
    private ToastView toastView;
    private DecorateResParser mDecorateParser;
    private IntentFilter mMsgFilter;
    private MsgReceiveBroadcastReceiver mMsgReceiver;
    public WarnDialog warnDialog;
    GlViewFrameControl mGlViewFrameControl;
    private FilterGalleryViewAdapter mFilterGalleryViewAdapter;
    private FilterGalleryView filterGalleryView;
    private List<ImgStatusBean> mImgList;
    private long fliterSelectTime;
    private LayoutTransition transition;
    private LinearLayout ll_btn_show;
    private ProgressBar horizontalProgressBar_left, horizontalProgressBar_right;
    private long mMsgExpireIn;
    private String mSelPosStr;
    private int repeatCount;
    private int mCurrentColorFilterId = 0;
    int i;

    /**
     * Builds the whole page. mContext and mCameraPageHandler must already be set, because both are
     * used here without a null check. Each call registers a new broadcast receiver and opens the
     * camera.
     */
    private void initView(Context context) {
        mMsgFilter = new IntentFilter("face_chat_on_new_msg_arrive");
        mMsgFilter.addAction(SysIMDb.REQUEST_TO_FRIEND);
        mMsgFilter.addAction(STOPVIDEO);
        mMsgFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mMsgReceiver = new MsgReceiveBroadcastReceiver();
        // The receiver is kept in mMsgReceiver so the same instance can later be passed to
        // unregisterReceiver.
        mContext.registerReceiver(mMsgReceiver, mMsgFilter);

        mDecorateParser = new DecorateResParser(mContext);

        View view = LayoutInflater.from(context).inflate(R.layout.page_camera_framelayout, null);
        root_rl = (RelativeLayout) view.findViewById(R.id.root_rl);
        mViewWidth = ShareData.getScreenW();
        mViewHeight = ShareData.m_screenRealHeight;

        FrameLayout.LayoutParams fparams = null;
        fparams = new FrameLayout.LayoutParams(mViewWidth, mViewHeight);
        addView(view, fparams);

        View viewbottom = LayoutInflater.from(context).inflate(R.layout.page_camera_bottom, null);
        bottom_root = (RelativeLayout) viewbottom.findViewById(R.id.bottomroot_rl);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(viewbottom, layoutParams2);
        root_rl_bottom = (RelativeLayout) viewbottom.findViewById(R.id.root_rl_bottom);
        iv_mask = (ImageView) viewbottom.findViewById(R.id.iv_mask);
        iv_mask.setOnClickListener(this);
        cameraAndMicll = (LinearLayout) viewbottom.findViewById(R.id.cameraAndMicll);
        rl_show_yaoyiyao = (RelativeLayout) view.findViewById(R.id.rl_show_yaoyiyao);
        iv_show_yaoyiyao = (ImageView) view.findViewById(R.id.iv_show_yaoyiyao);
        tv_face_tip = (TextView) view.findViewById(R.id.tv_face_tip);
        rl_has_not_face = (RelativeLayout) view.findViewById(R.id.rl_has_not_face);

        //init AutoCoverFlow
        rl_materialID_select = (RelativeLayout) viewbottom.findViewById(R.id.rl_materialID_select);
        iv_materialID_select_close = (ImageView) viewbottom.findViewById(R.id.iv_materialID_select_close);
        iv_materialID_select_close.setOnTouchListener(mBtnOnTouchListener);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ShareData.PxToDpi_xhdpi(162));
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams.bottomMargin = ShareData.PxToDpi_xhdpi(128);
        //AutoCoverFlow
        mAutoCoverFlow = new AutoCoverFlow(mContext);
        mAutoCoverFlow.setGravity(Gravity.CENTER_VERTICAL);
        mAutoCoverFlow.setSpacing(ShareData.PxToDpi_xhdpi(30));
        mAutoCoverFlow.setUnselectedAlpha(1.0f);
        mAutoCoverFlow.setNormalItemSize(ShareData.PxToDpi_xhdpi(108), ShareData.PxToDpi_xhdpi(108));
        mAutoCoverFlow.setSelectItemSize(ShareData.PxToDpi_xhdpi(128), ShareData.PxToDpi_xhdpi(128));
        rl_materialID_select.addView(mAutoCoverFlow, rlParams);
        mStickersAdapter2 = new StickersAdapter2(mContext);
        mStickersAdapter2.setSelectedVideoFaceTypsAndResLisenner(new StickersAdapter2.OnSelectedVideoFaceTypsAndResLisenner() {
            @Override
            public void selectefVideoFaceTypsAndRes(final VidoFaceResType resType, final ArrayList<VideoFaceRes> VideoFaceResList, final VideoFaceRes FaceRes, boolean isYaoYiYao) {
                // Clear the values of the previous selection first, so a resource without a shape
                // or stat id does not keep the old ones.
                shapeId = 0;
                tjid = 0;
                tjidType = null;             //重置为默认值
                // The shake hint appears only when the type has more than one resource. When the
                // selection itself came from a shake, the running hint is not restarted.
                if (VideoFaceResList != null && VideoFaceResList.size() > 1) {
                    showYaoyiyao = true;
                    if (!isYaoYiYao) {
                        rl_has_not_face.setVisibility(View.GONE);
                        rl_show_yaoyiyao.setVisibility(View.VISIBLE);
                        iv_show_yaoyiyao.clearAnimation();
                        repeatCount = 3;
                        starYaoYiYao();
                    }
                } else {
                    showYaoyiyao = false;
                    closeYaoYiYao();
                }
                // A null FaceRes means no sticker. The else branch clears the sticker map, the
                // mosaic state and the face tip.
                if (FaceRes != null) {
                    int m_id = FaceRes.m_id;
                    tjid = FaceRes.m_tjId;
                    if (resType != null) {
                        tjidType = resType.getTj_id();
                        FCTagMgr.SetTagValue(mContext, "face_video_style_id", resType.getId());
                        FCTagMgr.SetTagValue(mContext, "face_video_id", String.valueOf(FaceRes.m_id));
                    } else {
                        FCTagMgr.SetTagValue(mContext, "face_video_style_id", null);
                    }
                    mStickers = FaceRes.convert2MapDatas();
                    if (mStickers != null) {
                        if (mStickers.containsKey(StickerType.Shape.typeName)) {
                            StickerEntity entity = mStickers.get(StickerType.Shape.typeName);
                            if (entity != null) {
                                shapeId = FaceShapeType.getShapeIdByName(entity.shapeType);
                                // Only the shape type "mosaic" sets isMosaic. Every other path
                                // through this block leaves it false.
                                if (entity.shapeType.equals("mosaic")) {
                                    isMosaic = true;
                                } else {
                                    isMosaic = false;
                                }
                            } else {
                                isMosaic = false;
                            }
                        } else {
                            isMosaic = false;
                        }

                        // A face-anchored sticker or a shape needs the "find a face" tip. A mosaic
                        // shape is the exception and drops the tip back to 0.
                        if (mStickers.get(StickerType.Face.typeName) != null ||
                                mStickers.get(StickerType.Head.typeName) != null ||
                                mStickers.get(StickerType.Eye.typeName) != null ||
                                mStickers.get(StickerType.Nose.typeName) != null ||
                                mStickers.get(StickerType.Mouth.typeName) != null || shapeId != 0) {
                            isNeedFaceTip = 1;
                            if (isMosaic) {
                                isNeedFaceTip = 0;      //扫脸马赛克像素块
                            }
                        } else {
                            isNeedFaceTip = 0;

                        }
                        // Action tips appear only when there is no shape. The eye sticker is
                        // checked before the mouth, so an eye action wins when both have one.
                        if (shapeId == 0) {
                            StickerEntity entity = mStickers.get(StickerType.Eye.typeName);
                            if (entity != null && entity.isActionRes()) {
                                showFaceTip(entity.getAction());
                            } else {
                                entity = mStickers.get(StickerType.Mouth.typeName);
                                if (entity != null && entity.isActionRes()) {
                                    showFaceTip(entity.getAction());
                                } else {
                                    tv_face_tip.clearAnimation();
                                    tv_face_tip.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            tv_face_tip.clearAnimation();
                            tv_face_tip.setVisibility(View.GONE);
                        }

                    }
                } else {
                    mStickers = null;
                    isMosaic = false;
                    isShowActionTip = 0;
                    isNeedFaceTip = 0;
                    mosaicId = 0x0;
                    tv_face_tip.clearAnimation();
                    tv_face_tip.setVisibility(View.GONE);
                }
                // Runs on the GL thread. shapeId, isMosaic and mosaicId are read when the runnable
                // executes, not when it is queued.
                mCameraGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        int id = 0x0;
                        if (FaceRes != null) {
                            id = FaceRes.m_id;
                        }
                        // Filters are reset and the shape applied only when setStickerRes returns
                        // true.
                        if (StickersManager.getInstance().setStickerRes(id, FaceRes)) {
                            mCameraGLSurfaceView.getRenderer().resetFilterData();
                            mCameraGLSurfaceView.getRenderer().changeShapeFilter(shapeId);
                            if (isMosaic) {
                                if (FaceRes.m_res[0].getImgs() != null) {
                                    // The first image of the first resource is kept as mosaicId.
                                    // The delayed setup in initView can then reapply the mask.
                                    mosaicId = (Integer) FaceRes.m_res[0].m_imgs[0];
                                    mCameraGLSurfaceView.getRenderer().setShapeMaskRes(mosaicId);
                                } else {
                                    mosaicId = 0x0;
                                    mCameraGLSurfaceView.getRenderer().setShapeMaskRes(null);
                                }
                            }
                        }
                    }
                });
            }
        });
        mAutoCoverFlow.setOntouchListener(new AutoCoverFlow.OntouchListener() {
            @Override
            public void onTouch(MotionEvent ev) {
                // mCurrentClickBtnId 0 means no button currently owns the touch. Cover-flow
                // gestures are ignored while a button does.
                if (mCurrentClickBtnId == 0) {
                    switch (ev.getAction()) {
                        case MotionEvent.ACTION_UP:
                            // Lifting the finger after a long press ends that recording. Otherwise
                            // the centred item is selected again 100 ms later, which lets the
                            // fling settle first.
                            if (onLongClicktakePictureBtn && !isSelectFrameRate) {
                                toLongClickTakePicABtnUP();
                                onLongClicktakePictureBtn = false;
                            } else {
                                mCameraPageHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mStickersAdapter2.setSelectedVideoFaceTyps(mCurrentMaterialPosition, true);
                                    }
                                }, 100);
                            }
                            break;
                    }
                }

            }
        });
        mAutoCoverFlow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Long press starts recording only on the centred item, and only when frame-rate
                // selection is not open and no button owns the touch.
                if (i == mCurrentMaterialPosition && !isSelectFrameRate && mCurrentClickBtnId == 0x0) {
                    toLongClickTakePicABtn();
                }
                // Returns false, so the long press is not consumed.
                return false;
            }
        });
        mAutoCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!isSelectFrameRate && mCurrentClickBtnId == 0) {
                    if (i == mCurrentMaterialPosition) {
                        // A null result from NeedDownloadRess takes a photo. Otherwise the item is
                        // selected again with true.
                        if (mStickersAdapter2.NeedDownloadRess(mStickersAdapter2.mVideoFaceRess.get(i)) == null) {
                            toClickTakePicABtn();
                        } else {
                            mStickersAdapter2.setSelectedVideoFaceTyps(i, true);
                        }
                    }
                }
            }
        });
        mAutoCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mCurrentMaterialPosition = position;
                // Only the very first selection is applied here, passing false, and the flag then
                // turns true. Later selections only update mCurrentMaterialPosition and are
                // applied on ACTION_UP.
                if (!mIsDownRes) {
                    mStickersAdapter2.setSelectedVideoFaceTyps(position, mIsDownRes);
                    mIsDownRes = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        horizontalProgressBar_left = (ProgressBar) view.findViewById(R.id.horizontalProgressBar_left);
        horizontalProgressBar_right = (ProgressBar) view.findViewById(R.id.horizontalProgressBar_right);
        ll_btn_show = (LinearLayout) viewbottom.findViewById(R.id.ll_btn_show);
        // Changes animate for 60 ms. The APPEARING (2) and DISAPPEARING (3) animators are null, so
        // the buttons themselves pop in and out with no animation.
        transition = new LayoutTransition();
        transition.setDuration(60);
        transition.setAnimator(2, null);
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, transition.getAnimator(LayoutTransition.CHANGE_APPEARING));
        transition.setAnimator(3, null);
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, transition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));
        ll_btn_show.setLayoutTransition(transition);
        ll_camerapage_changeflash = (LinearLayout) viewbottom.findViewById(R.id.ll_camerapage_changeflash);
        ll_camerapage_changeCamerId = (LinearLayout) viewbottom.findViewById(R.id.ll_camerapage_changeCamerId);
        ll_camerapage_toQRcode = (LinearLayout) viewbottom.findViewById(R.id.ll_camerapage_toQRcode);
        ll_camerapage_tietu = (LinearLayout) viewbottom.findViewById(R.id.ll_camerapage_tietu);

        mBtnToContacts = (ImageView) view.findViewById(R.id.btn_camerapage_toMyContactsPage);
        mBtnToContacts.setOnTouchListener(mBtnOnTouchListener);

        mBtnChangeCamerId = (ImageView) viewbottom.findViewById(R.id.iv_camerapage_changeCamerId);
        mBtnChangeCamerId.setOnTouchListener(mBtnOnTouchListener);
        mBtnChangeflash = (ImageView) viewbottom.findViewById(R.id.iv_camerapage_changeflash);
        // changeFlashIcon runs after the stored mode is read, so the icon matches the mode handed
        // to the camera below.
        String flashMode = FCSystemMgr.GetTagValue(mContext, FCTags.CAMERAFLASH);
        if (!TextUtils.isEmpty(flashMode)) {
            currentFlashMode = flashMode;
        }
        changeFlashIcon();
        mBtnChangeflash.setOnTouchListener(mBtnOnTouchListener);
        mBtnQRcode = (ImageView) viewbottom.findViewById(R.id.btn_camerapage_toQRcode);
        mBtnQRcode.setOnTouchListener(mBtnOnTouchListener);
        rl_destroy_time_flow = (RelativeLayout) view.findViewById(R.id.rl_destroy_time_flow);
        rl_destroy_time = (RelativeLayout) viewbottom.findViewById(R.id.rl_destroy_time);
        textChatLayout = (RelativeLayout) view.findViewById(R.id.rLayout_camerapage_textChatLayout);
        textChatLayout.setVisibility(View.INVISIBLE);
        mEtInput = (DecorateEditext) textChatLayout.findViewById(R.id.et_message_input);
        mEtInput.setResParser(mDecorateParser);
        mEtInput.setDecorateSize(120);
        mEtInput.setMaxSize(140);
        mIvDestroy = (ImageView) viewbottom.findViewById(R.id.iv_destroy);
        mIvDestroy.setOnTouchListener(mBtnOnTouchListener);

        mTvDestroyTime = (TextView) viewbottom.findViewById(R.id.iv_destroy_time);
        mTvDestroyTime.setGravity(Gravity.CENTER);
        mTvDestroyTime.setPadding(ShareData.PxToDpi_xhdpi(35), ShareData.PxToDpi_xhdpi(8), 0, 0);


        mIvSend = (ImageView) viewbottom.findViewById(R.id.iv_send);
        mIvSend.setOnTouchListener(mBtnOnTouchListener);
        rl_btn_texture = (RelativeLayout) viewbottom.findViewById(R.id.rl_btn_texture);
        mBtnTexture = (ImageView) viewbottom.findViewById(R.id.btn_texture);

        mBtnTexture.setOnTouchListener(mBtnOnTouchListener);
        mNewFaceBadgeV = (ImageView) viewbottom.findViewById(R.id.iv_new_faceVideoRes);
        mBtnTieTu = (ImageView) viewbottom.findViewById(R.id.btn_camerapage_tietu);
        mBtnTieTu.setOnTouchListener(mBtnOnTouchListener);

        mRl_action_view = viewbottom.findViewById(R.id.rl_action_view);
        mRl_flow_view = textChatLayout.findViewById(R.id.rl_flow_view);
        mIvSendFlow = (ImageView) textChatLayout.findViewById(R.id.iv_send_flow);
        mIvSendFlow.setOnTouchListener(mBtnOnTouchListener);
        mTvDestroyTimeFlow = (TextView) mRl_flow_view.findViewById(R.id.iv_destroy_time_flow);
        mTvDestroyTimeFlow.setGravity(Gravity.CENTER);
        mTvDestroyTimeFlow.setPadding(ShareData.PxToDpi_xhdpi(40), 0, 0, 0);
        mIvDestroyFlow = (ImageView) mRl_flow_view.findViewById(R.id.iv_destroy_flow);
        mIvDestroyFlow.setOnTouchListener(mBtnOnTouchListener);
        rl_bottom_view = (RelativeLayout) viewbottom.findViewById(R.id.rl_bottom_view);
        mIvAlbum = (ImageView) viewbottom.findViewById(R.id.iv_camerapage_album);
        mIvAlbum.setOnTouchListener(mBtnOnTouchListener);
        mBtnToMsgList = (ImageView) view.findViewById(R.id.btn_toMessagePage);
        mBtnToMsgList.setOnTouchListener(mBtnOnTouchListener);
        mBadgeView = new BadgeView(mContext, mBtnToMsgList);
        mBadgeView.setBadgePosition(2);
        // Text size unit 2 is TypedValue.COMPLEX_UNIT_SP, so this is 10 sp.
        mBadgeView.setTextSize(2, 10.0f);
        mBadgeView.setGravity(Gravity.CENTER);

        mTvReplyName = (TextView) view.findViewById(R.id.tv_reply_name);
        showMsgBadgeTip();

        mNoticeBadgeView = new BadgeView(mContext, mBtnToContacts);
        mNoticeBadgeView.setBadgePosition(1);
        mNoticeBadgeView.setTextSize(2, 10.0f);
        mNoticeBadgeView.setBackground(getResources().getDrawable(R.mipmap.ic_badge_view_bg));
        mNoticeBadgeView.setGravity(Gravity.CENTER);
        getAddFriendNotice();

        rl_Camera = (RelativeLayout) view.findViewById(R.id.rl_Camera);
        // First-run tips are driven by a visit counter kept in FCTags.FIRSTTOCAMERA. On the first
        // visit the tag is empty: the capture tip shows and the tag is set to "2".
        String isClickFirstToCamera = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTTOCAMERA);
        if (TextUtils.isEmpty(isClickFirstToCamera)) {
            if (warnDialog != null) {
                warnDialog.dismiss();
                warnDialog = null;
            }
            warnDialog = new WarnDialog(mContext, "点击拍照/长按录像", R.drawable.ic_warn_1, 0, -1, 0, ShareData.PxToDpi_xhdpi(285), 1, 0);
            warnDialog.show();
            FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTTOCAMERA, "2");
        } else {
            // A non-numeric stored value makes parseInt throw. Walkthrough: visit 2 shows the
            // long-press tip, visit 3 shows nothing, visit 4 shows the menu tip. Each of these two
            // tips also has its own tag, so it shows only once.
            int number = Integer.parseInt(isClickFirstToCamera);
            if (number == 2) {
                String isFirstOnClongClick = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTONLONGCLCCAMERA);
                if (isFirstOnClongClick == null) {
                    // Any open tip is dismissed before a new one replaces it, so at most one
                    // dialog is held.
                    if (warnDialog != null) {
                        warnDialog.dismiss();
                        warnDialog = null;
                    }
                    warnDialog = new WarnDialog(mContext, "长按屏幕左右滑动试试", R.drawable.ic_warn_0, 0, ShareData.PxToDpi_xhdpi(534), 0, 0, 1, 0);
                    warnDialog.show();
                    FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTONLONGCLCCAMERA, "1");
                }
            }
            if (number == 4) {
                String isFirstToChangePage = FCSystemMgr.GetTagValue(mContext, FCTags.FIRSTTOCHANGEPAGE);
                if (isFirstToChangePage == null) {
                    if (warnDialog != null) {
                        warnDialog.dismiss();
                        warnDialog = null;
                    }
                    warnDialog = new WarnDialog(mContext, "上下左右滑动快速切换菜单", R.drawable.ic_warn_0, 0, ShareData.PxToDpi_xhdpi(534), 0, 0, 1, 0);
                    warnDialog.show();
                    FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTTOCHANGEPAGE, "1");
                }
            }
            // The counter rises on every visit after the first, for example 2 becomes "3".
            FCSystemMgr.SetTagValue(mContext, FCTags.FIRSTTOCAMERA, number + 1 + "");
        }
        // Persists the tag changes made above.
        FCSystemMgr.Save(mContext);
        rl_Camera.setOnTouchListener(mCameraOnTouchListener);

        rl_select_filter = (RelativeLayout) view.findViewById(R.id.rl_select_filter);
        filterGalleryView = (FilterGalleryView) view.findViewById(R.id.filterGalleryView);
        mImgList = new ArrayList<ImgStatusBean>();
        // Seven filter entries. The list index is also the colour filter id passed to
        // changeColorFilter.
        for (int i = 0; i < 7; i++) {
            ImgStatusBean imgStatusBean = new ImgStatusBean(getfilterName(i));
            mImgList.add(imgStatusBean);
        }
        mFilterGalleryViewAdapter = new FilterGalleryViewAdapter(mContext, mImgList);
        filterGalleryView.setAdapter(mFilterGalleryViewAdapter);
        String filterId = FCSystemMgr.GetTagValue(mContext, FCTags.CAMERAFILTER);
        if (!TextUtils.isEmpty(filterId)) {
            // A stored filter id that is not a number makes parseInt throw.
            mCurrentColorFilterId = Integer.parseInt(filterId);
        }
        filterGalleryView.setSelection(mCurrentColorFilterId);
        // Every touch refreshes fliterSelectTime. The check 2050 ms after release hides the panel
        // only if nothing touched it in the last 2000 ms. Example: release at 0 and touch again at
        // 1000; the first check sees 1050 ms and leaves the panel open. Returns false so the
        // gallery still scrolls.
        filterGalleryView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        fliterSelectTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        fliterSelectTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        fliterSelectTime = System.currentTimeMillis();
                        mCameraPageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() - fliterSelectTime > 2000) {
                                    if (rl_select_filter != null && rl_select_filter.getVisibility() == View.VISIBLE) {
                                        rl_select_filter.setVisibility(View.GONE);
                                        onLongClickRl_Camera = false;
                                    }
                                }
                            }
                        }, 2050);
                        break;
                }
                return false;
            }
        });
        filterGalleryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // The selection is recorded at once, but the renderer change waits for the GL
                // thread. This listener does not persist the id.
                mFilterGalleryViewAdapter.setmSelect(position);
                mCurrentColorFilterId = position;
                mCameraGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mCameraGLSurfaceView.getRenderer().changeColorFilter(position);
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        String rateId = FCSystemMgr.GetTagValue(mContext, FCTags.RECORDRATE);
        if (!TextUtils.isEmpty(rateId)) {
            // Sets a static encoder field, so the stored rate applies to every later recording,
            // not just this page.
            MediaVideoEncoder.mframeRate = Integer.parseInt(rateId);
        }
        rl_frame_rate_select = (RelativeLayout) view.findViewById(R.id.rl_frame_rate_select);
        tv_frame_rate = (TextView) view.findViewById(R.id.tv_frame_rate);
        ll_frame_rate_select = (LinearLayout) view.findViewById(R.id.ll_frame_rate_select);
        LinearLayout.LayoutParams LL_WRAP_PARENT = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        circleRateView = new CircleRateView(mContext);
        ll_frame_rate_select.addView(circleRateView, LL_WRAP_PARENT);
        circleRateView.setOnTouchListener(mSelectFrameRateOnTouchListener);

        rl_circle_rate = (RelativeLayout) view.findViewById(R.id.rl_circle_rate);
        rl_circle_rate.setOnTouchListener(mCircleRateOnTouchListener);
        tv_circle_rate = (TextView) view.findViewById(R.id.tv_circle_rate);
        tv_frame_rate.setText(circleRateView.getmText());
        tv_circle_rate.setText(circleRateView.getmText());
        // Centres the rate circle vertically, then lifts it by a scaled 37. Example: height 1920,
        // mH 400 and a scaled 37 of 50 give 960 - 200 - 50 = 710.
        topMargin = mViewHeight / 2 - circleRateView.mH / 2 - ShareData.PxToDpi_xhdpi(37);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_circle_rate.getLayoutParams();
        params.width = ShareData.PxToDpi_xhdpi(74);
        params.height = ShareData.PxToDpi_xhdpi(74);
        params.leftMargin = leftMargin;
        // The draggable rate handle lines up with the big circle's y offset inside the view.
        params.topMargin = topMargin + circleRateView.getmBigCircleY();
        rl_circle_rate.setLayoutParams(params);
        boolean beautyEnable = false;
        String isBeautify = FCTagMgr.GetTagValue(mContext, FCTags.BEAUTIFY);
        // Beauty is on when the tag is missing, empty or "1". Only another non-empty value turns
        // it off.
        if (!TextUtils.isEmpty(isBeautify) && !isBeautify.equals("1")) {
            beautyEnable = false;
        } else {
            beautyEnable = true;
        }

        mCameraGLSurfaceView = (CameraGLSurfaceView) view.findViewById(R.id.gLSurfaceView);
        mGlViewFrameControl = new GlViewFrameControl(mCameraGLSurfaceView, 480, 640);
        mCameraBtn = (CheckBox) viewbottom.findViewById(R.id.click_bottom_camera);
        // Camera and mic toggles start disabled.
        mCameraBtn.setEnabled(false);
        mMicBtn = (CheckBox) viewbottom.findViewById(R.id.click_bottom_mic);
        mMicBtn.setEnabled(false);
        mCameraBtn.setOnClickListener(this);
        mMicBtn.setOnClickListener(this);
        // Copied into a final local so the anonymous runnable can capture it.
        final boolean finalBeautyEnable = beautyEnable;
        // Renderer setup runs on the GL thread: reset filters, apply the beauty flag, then
        // register this page for captured frames.
        mCameraGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mCameraGLSurfaceView.getRenderer().resetFilterData();
                mCameraGLSurfaceView.getRenderer().setBeautyEnable(finalBeautyEnable);
                mCameraGLSurfaceView.getRenderer().setOnCaptureFrameListener(CameraPage.this);

            }
        });
        RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) mCameraGLSurfaceView.getLayoutParams();
        if (rParams != null) {
            rParams.width = mViewWidth;
            rParams.height = mViewHeight;
            mCameraGLSurfaceView.setLayoutParams(rParams);
        }

        String cameraId = FCSystemMgr.GetTagValue(mContext, FCTags.CAMERAID);
        if (!TextUtils.isEmpty(cameraId)) {
            mCurrentIMGCameraId = Integer.parseInt(cameraId);
        }

        // Camera id 1 hides the flash control. Any other id shows it.
        if (mCurrentIMGCameraId == 1) {
            ll_camerapage_changeflash.setVisibility(View.GONE);
        } else {
            ll_camerapage_changeflash.setVisibility(View.VISIBLE);
        }

        mCameraWrapper = mCameraGLSurfaceView.getCamera();
        // Camera 0 uses preview mode 0 and every other camera mode 4. Size, orientation and
        // callback are set before openCamera, and focus and flash after it.
        if (mCurrentIMGCameraId == 0) {
            mCameraWrapper.setPreviewSize(mViewWidth, mViewHeight, 0);
        } else {
            mCameraWrapper.setPreviewSize(mViewWidth, mViewHeight, 4);
        }
        mCameraWrapper.setPreviewOrientation(mPreviewDegree);
        mCameraWrapper.setCameraAllCallback(CameraPage.this);
        mCameraWrapper.openCamera(mCurrentIMGCameraId);
        mCameraWrapper.setAutoLoopFocus(false);
        mCameraWrapper.setFlashMode(currentFlashMode);
        mCameraGLSurfaceView.setPreviewDegree(mPreviewDegree);
        // 500 ms later the stored colour filter and current shape are reapplied on the GL thread.
        // The mosaic mask is set only when both shapeId and mosaicId are non-zero.
        mCameraPageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCameraGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mCameraGLSurfaceView.getRenderer().changeColorFilter(mCurrentColorFilterId);
                        mCameraGLSurfaceView.getRenderer().changeShapeFilter(shapeId);
                        if (shapeId != 0 && mosaicId != 0x0) {
                            mCameraGLSurfaceView.getRenderer().setShapeMaskRes(mosaicId);
                        }
                    }
                });
            }
        }, 500);
        // The previous manager is cleared before a new one is bound to this view.
        if (mKeyBoardMgr != null) {
            mKeyBoardMgr.ClearAll();
            mKeyBoardMgr = null;
        }
        mKeyBoardMgr = new KeyboardMgr(MainActivity.main, view, new KeyboardMgr.Callback() {
            @Override
            public void OnShowKeyboard(KeyboardMgr mgr) {
                // Keyboard changes matter only in chat mode 0. A reported height of 200 or less is
                // not treated as a shown keyboard.
                if (mCurrentChatMode == 0) {
                    if (mgr.GetKeyboardHeight() > 200) {
                        if (mRl_action_view != null && mRl_action_view.getVisibility() != View.GONE) {
                            mRl_action_view.setVisibility(View.GONE);
                            if (mTvDestroyTime.getVisibility() != View.GONE) {
                                mTvDestroyTime.setVisibility(View.GONE);
                            }
                        }
                        if (mRl_flow_view != null && mRl_flow_view.getVisibility() != View.VISIBLE) {
                            mRl_flow_view.setVisibility(View.VISIBLE);
                            // The expiry label shows only when mMsgExpireIn is non-zero, and its
                            // text comes from mSelPosStr.
                            if (mMsgExpireIn != 0) {
                                if (mTvDestroyTimeFlow.getVisibility() == View.GONE) {
                                    mTvDestroyTimeFlow.setVisibility(View.VISIBLE);
                                }
                                mTvDestroyTimeFlow.setText(mSelPosStr);
                            }
                        }
                    }
                }
            }

            @Override
            public void OnHideKeyboard(KeyboardMgr mgr) {
                if (mCurrentChatMode == 0) {
                    if (mRl_action_view != null && mRl_action_view.getVisibility() != View.VISIBLE) {
                        mRl_action_view.setVisibility(View.VISIBLE);
                        if (mMsgExpireIn != 0) {
                            if (mTvDestroyTime.getVisibility() == View.GONE) {
                                mTvDestroyTime.setVisibility(View.VISIBLE);
                            }
                            mTvDestroyTime.setText(mSelPosStr);
                        }
                    }
                    if (mRl_flow_view != null && mRl_flow_view.getVisibility() != View.GONE) {
                        mRl_flow_view.setVisibility(View.GONE);
                        mTvDestroyTimeFlow.setVisibility(View.GONE);
                    }

                }
            }
        });

        sendText = (ImageView) viewbottom.findViewById(R.id.sendTextBtn);
        sendText.setOnTouchListener(mBtnOnTouchListener);

        takePictureBtn = (ImageView) viewbottom.findViewById(R.id.takepicture);
        RelativeLayout.LayoutParams rlParams1 = (RelativeLayout.LayoutParams) takePictureBtn.getLayoutParams();
        rlParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlParams1.width = ShareData.PxToDpi_xhdpi(162);
        rlParams.height = ShareData.PxToDpi_xhdpi(162);
        takePictureBtn.setPadding(0, 0, 0, ShareData.PxToDpi_xhdpi(15));
        rlParams1.setMargins(ShareData.PxToDpi_xhdpi(17), ShareData.PxToDpi_xhdpi(17), ShareData.PxToDpi_xhdpi(17), 0);
        takePictureBtn.setLayoutParams(rlParams1);
        RelativeLayout.LayoutParams rlParams2 = (RelativeLayout.LayoutParams) ((RelativeLayout) takePictureBtn.getParent()).getLayoutParams();
        rlParams2.bottomMargin = ShareData.PxToDpi_xhdpi(113);
        ((RelativeLayout) takePictureBtn.getParent()).setLayoutParams(rlParams2);
        // While frame-rate selection is open, every event is consumed, which also blocks click and
        // long click. Otherwise ACTION_DOWN claims mCurrentClickBtnId only if no button holds it,
        // and ACTION_UP acts only for the owner and then releases it.
        takePictureBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                if (isSelectFrameRate) {
                    flag = true;
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (mCurrentClickBtnId == 0x0) {
                                mCurrentClickBtnId = v.getId();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (mCurrentClickBtnId == v.getId()) {
                                if (onLongClicktakePictureBtn) {
                                    toLongClickTakePicABtnUP();
                                    onLongClicktakePictureBtn = false;
                                } else {
                                    toClickTakePicABtn();
                                }
                                mCurrentClickBtnId = 0x0;
                            }
                            break;
                    }
                }
                // Returns false outside rate selection, so the long-click listener can still fire.
                return flag;
            }
        });
        takePictureBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Recording starts only if this button claimed the touch on ACTION_DOWN.
                if (mCurrentClickBtnId == R.id.takepicture) {
                    if (!isSelectFrameRate) {
                        toLongClickTakePicABtn();
                    }
                }
                // Consumes the long click.
                return true;
            }
        });

        bottom_rl = (RelativeLayout) viewbottom.findViewById(R.id.bottom_rl);
        // 0xffffff has a zero alpha byte, so the background is fully transparent.
        bottom_rl.setBackgroundColor(0xffffff);
        click_more = (CheckBox) viewbottom.findViewById(R.id.click_more);
        click_more.setOnClickListener(this);
        // Hidden and disabled when the page is built.
        click_more.setVisibility(View.INVISIBLE);
        click_more.setEnabled(false);
        rl_cameraAndmicStatus = (RelativeLayout) view.findViewById(R.id.cameraAndmicStatus);
        cameraStatus = (ImageView) rl_cameraAndmicStatus.findViewById(R.id.closeCamerastatus);
        micStatus = (ImageView) rl_cameraAndmicStatus.findViewById(R.id.closeMicstatus);

        invateBtn = (Button) viewbottom.findViewById(R.id.invateBtn);
        invateBtn.setOnClickListener(this);

        tab_menu = (LinearLayout) root_rl.findViewById(R.id.ll_camerapage_tab);

        toastView = (ToastView) view.findViewById(R.id.toastView);
        toastView.setVisibility(View.GONE);

        relativeLayout = (RelativeLayout) view.findViewById(R.id.tencentview_container);
        mTencentll = new LinearLayout(mContext);
        // Height left below a 4:3 area as wide as the screen. Example: 1080 x 1920 gives 1920 -
        // 1440 = 480.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShareData.getScreenH() - ShareData.getScreenW() * 4 / 3);
        mTencentll.setLayoutParams(param);
        mTencentll.setOrientation(LinearLayout.HORIZONTAL);
        relativeLayout.addView(mTencentll);
    }

}
