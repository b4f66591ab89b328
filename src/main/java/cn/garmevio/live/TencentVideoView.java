/*
 * Hosts one GLVideoView inside a GLViewGroup on a GLRootView and passes render settings such as
 * identifier, source type, rotation, mirror and loading straight through to it. Touches on that
 * video view are routed by TouchListener: a press goes to the click listener, whose default hands
 * the video view to a GetGestureListener, and other events go to the move and scale detectors when
 * they are set. The detectors, the listener and the renderer manager come from outside through
 * setters. relase tears the view down, after which the delegating methods cannot be used.
 */
package cn.garmevio.live;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.garmevio.live.control.GLVideoView;
import cn.garmevio.live.util.VideoMemberInfo;
import cn.garmevio.tianutils.ShareData;

import com.tencent.av.opengl.GraphicRendererMgr;
import com.tencent.av.opengl.gesturedetectors.MoveGestureDetector;
import com.tencent.av.opengl.ui.GLRootView;
import com.tencent.av.opengl.ui.GLView;
import com.tencent.av.opengl.ui.GLViewGroup;

import java.util.ArrayList;

/**
 * 基于腾讯视频类;
 */
public class TencentVideoView extends GLRootView {
    private GLViewGroup mGlViewGroup = new GLViewGroup();
    private GetGestureListener mGetGestureListener;
    // 视频播放类
    private GLVideoView mGlVideoView;
    // 手势回调事件类
    private GestureDetector mGestureDetector;
    // 移动手势事件类
    private MoveGestureDetector mMoveDetector;
    // 双指缩放事件类
    private ScaleGestureDetector mScaleGestureDetector;
    // 现在触发事件的影响区域;人为指定区域
    private int mMoveVideoViewIndex = -1;
    /**
     * Taken from the shared instance at construction and passed to the video view in init; a later
     * setGraphicRendererMgr only replaces this field.
     */
    private GraphicRendererMgr mGraphicRenderMgr = GraphicRendererMgr.getInstance();
    private ArrayList<VideoMemberInfo> mVideoMemberInfos = new ArrayList<VideoMemberInfo>();
    // 现在界面的旋转角度
    private int mRotation = 0;
    // 现在镜像
    private boolean mMirror = false;
    // 自己显示的view的index
    private int localViewIndex = -1;
    // 远端显示的view的index
    private int remoteViewIndex = -1;

    //显示的主界面的 id 和 index
    public int mainIndex = -1;
    public int mainId = -1;

    public TencentVideoView(Context context) {
        super(context);
        init();
    }

    public TencentVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 设置视频view的位置
     */
    public void setChildViewLayout(int startX, int startY, int endX, int endY) {
        mGlVideoView.layout(startX, startY, endX, endY);
    }

    public void setGetGestureListener(GetGestureListener mGetGestureListener) {
        this.mGetGestureListener = mGetGestureListener;
    }

    public void setSelfID(String selfID) {
        mGraphicRenderMgr.setSelfId(selfID);
    }

    public void setGraphicRendererMgr(GraphicRendererMgr mGraphicRenderMgr) {
        this.mGraphicRenderMgr = mGraphicRenderMgr;
    }


    public void setChildViewRotation(int mRotation) {
        this.mRotation = mRotation;
    }

    public void setChildViewMirror(boolean mMirror) {
        this.mMirror = mMirror;
    }


    /**
     * Receives the video view when a press lands on it, through the default click listener.
     */
    public interface GetGestureListener {
        public void onSingleTapConfirmed(GLVideoView view);
    }

    private int mClickTimes;
    /**
     * Action of the last press, stored by TouchListener just before it calls the click listener;
     * the default listener only forwards when this is ACTION_DOWN.
     */
    private int mEventAction;
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mGetGestureListener != null && mEventAction == MotionEvent.ACTION_DOWN)
                mGetGestureListener.onSingleTapConfirmed(mGlVideoView);
        }

    };

    /**
     * Replacing the listener drops the default forwarding to GetGestureListener; with null, every
     * touch on the video view goes to the detectors instead.
     */
    public void setOnChildClick(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }


    /**
     * 初始化如下view
     */
    private void init() {
        //初始化屏幕参数
        ShareData.InitData(this.getContext());
        //腾讯
        mGlVideoView = new GLVideoView(getContext().getApplicationContext(), mGraphicRenderMgr);
        // The video view starts hidden until setGlVisibility shows it, and the touch listener sits
        // on the group, checking that the touched view is the video view.
        mGlVideoView.setVisibility(GLView.INVISIBLE);
        mGlViewGroup.addView(mGlVideoView);
        setContentPane(mGlViewGroup);
        mGlViewGroup.setOnTouchListener(new TouchListener());
    }

    /**
     * 关闭播放
     */
    public void closeMemberVideoView() {
        // Hides the video and sets its render, loading and PC flags back to these values before
        // clearing the render.
        mGlVideoView.setVisibility(GLView.INVISIBLE);
        mGlVideoView.setNeedRenderVideo(true);
        mGlVideoView.enableLoading(false);
        mGlVideoView.setIsPC(false);
        mGlVideoView.clearRender();
    }

    /**
     * 销毁界面
     */
    public void relase() {
        // Flushes and clears the render before dropping the video view, content pane, detectors
        // and manager. The video view field is null afterwards, so the delegating methods and
        // TouchListener would throw NullPointerException; nothing else should be called on this
        // view.
        mGlVideoView.flush();
        mGlVideoView.clearRender();
        mGlVideoView = null;
        setContentPane(null);
        //置空手势
        mGestureDetector = null;
        mMoveDetector = null;
        mScaleGestureDetector = null;
        //置空 播放manager
        mGraphicRenderMgr = null;
        mGlVideoView = null;
        mVideoMemberInfos.clear();
    }

    /**
     * 获取指定的显示标识符
     *
     * @return String   标识符
     */
    public String getIdentifier()
    {
        return mGlVideoView.getIdentifier();
    }

    /**
     * 视频源类型
     */
    public int getVideoSrcType()
    {
        return mGlVideoView.getVideoSrcType();
    }

    /**
     * 获取视频view的显示状态
     */
    public int getGlVisibility()
    {
        return mGlVideoView.getVisibility();
    }

    public void setGlVisibility(int visibility)
    {
        mGlVideoView.setVisibility(visibility);
    }

    /**
     * 配置显示的标识符
     */
    public void setRender(String identifier, int videoSrcType)
    {
        mGlVideoView.setRender(identifier, videoSrcType);
    }

    /**
     * 设置是否为PC端画面
     */
    public void setIsPC(boolean value)
    {
        mGlVideoView.setIsPC(value);
    }

    /**
     * 是否显示加载
     */
    public void enableLoading(boolean value)
    {
        mGlVideoView.enableLoading(value);
    }

    /**
     * 设置渲染填充的旋转类型
     */
    public void setRotation(int value)
    {
        mGlVideoView.setRotation(value);
    }

    /**
     * 设置渲染是否翻转
     */
    public void setMirror(boolean value)
    {
        mGlVideoView.setMirror(value);
    }

    public GLVideoView getGlVideoView() {
        return mGlVideoView;
    }

    public void setGestureDetector(GestureDetector mGestureDetector) {
        this.mGestureDetector = mGestureDetector;
    }

    public void setMoveDetector(MoveGestureDetector mMoveDetector) {
        this.mMoveDetector = mMoveDetector;
    }

    public void setScaleGestureDetector(ScaleGestureDetector mScaleGestureDetector) {
        this.mScaleGestureDetector = mScaleGestureDetector;
    }

    public GraphicRendererMgr getGraphicRenderMgr() {
        return mGraphicRenderMgr;
    }

    public int getMoveVideoViewIndex() {
        return mMoveVideoViewIndex;
    }

    public void setMoveVideoViewIndex(int mMoveVideoViewIndex) {
        this.mMoveVideoViewIndex = mMoveVideoViewIndex;
    }


    /**
     * 视频view的触摸处理：按下时回调点击，其余事件交给手势检测
     */
    class TouchListener implements GLView.OnTouchListener {
        public TouchListener() {
        }

        @Override
        public boolean onTouch(GLView view, MotionEvent event) {
            // Only events on the video view are handled. A press calls the click listener with
            // this root view, and its action is stored first so the default listener sees
            // ACTION_DOWN.
            if (mGlVideoView.equals(view)) {
                Log.d("TouchListener", "mMoveVideoViewIndex=" + mMoveVideoViewIndex);
                if (mOnClickListener != null
                        && event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("fffffff", event.toString());
                    mEventAction = event.getAction();
                    mOnClickListener.onClick(TencentVideoView.this);
                } else {
                    // Every event that is not a press, or any event while no click listener is
                    // set, goes to each detector that is present.
                    if (mMoveDetector != null)
                        mMoveDetector.onTouchEvent(event);
                    if (mScaleGestureDetector != null)
                        mScaleGestureDetector.onTouchEvent(event);

                }

            }
            // Returning false leaves the event unconsumed in every case.
            return false;
        }
    }


}
