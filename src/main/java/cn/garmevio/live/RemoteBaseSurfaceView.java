package cn.garmevio.live;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * 远程动态图片播放 SurfaceView
 */
public abstract class RemoteBaseSurfaceView extends SurfaceView implements View.OnClickListener {

    /**
     * These values are what getPreviewMode returns and what onFrameReceive receives as mode.
     */
    public static final int PREVIEW_MODE_ROUND = 0;
    public static final int PREVIEW_MODE_FULL = 1;
    protected Context context;
    protected SurfaceHolder mSurfaceHolder;
    protected boolean isSurfaceCreated = false;
    protected boolean isSurfaceDestroy = false;
    protected boolean isCalcSizeAgain = true;   // 是否重新计算视图大小
    protected boolean isWidthHeightChanged = true;
    protected int previewWidth;
    protected int previewHeight;
    protected int previewRotate;
    protected int viewWidth;
    protected int viewHeight;
    protected boolean isInitYuv2Rgb = false;    // yuv 转 rgb 是否 初始化过
    protected boolean isFinishYuv2Rgb = false;
    /**
     * Stays null until setFrameDataType is called; onClick passes it on unchanged.
     */
    protected FrameDataType frameDataType;
    public boolean isRelease = false;   // 是否已释放

    public RemoteBaseSurfaceView(Context context) {
        this(context, null);
    }

    public RemoteBaseSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init() runs inside this constructor, before a subclass's own field initializers. A
     * subclass's init must not depend on fields it initializes at declaration.
     */
    public RemoteBaseSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setRemoteSurfaceViewCallback(IRemoteSurfaceViewCallback remoteSurfaceViewCallback) {
        this.remoteSurfaceViewCallback = remoteSurfaceViewCallback;
    }

    protected void removeRemoteSurfaceViewCallback() {
        this.remoteSurfaceViewCallback = null;
    }

    /**
     * Public and also set by the setter; null means events are not forwarded.
     */
    public IRemoteSurfaceViewCallback remoteSurfaceViewCallback;

    public abstract void init();

    /** 释放视图使用的资源 */
    public abstract void release();

    @Override
    public void onClick(View v) {
        // With no callback set, a click does nothing.
        if (remoteSurfaceViewCallback != null) {
            remoteSurfaceViewCallback.onClickChangeMode(this, getPreviewMode(), getFrameDataType());
        }
    }

    /**
     * Each event goes to the external callback first, then to the subclass hook. This class never
     * adds holderCallback to a holder.
     */
    public SurfaceHolder.Callback holderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // 供外部调用
            if (remoteSurfaceViewCallback != null) {
                remoteSurfaceViewCallback.surfaceCreated(holder);
            }
            onSurfaceCreate(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // 供外部调用
            if (remoteSurfaceViewCallback != null) {
                remoteSurfaceViewCallback.surfaceChanged(holder, format, width, height);
            }
            onSurfaceChanged(holder, format, width, height);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // 供外部调用
            if (remoteSurfaceViewCallback != null) {
                remoteSurfaceViewCallback.surfaceDestroyed(holder);
            }
            onSurfaceDestroyed(holder);
        }
    };

    /**
     * ======================================================================= 对外提供的抽象方法
     */

    /**
     * 初始化
     *
     * @param width  帧图片的宽度
     * @param height 帧图片的高度
     */
    public abstract void initYuv2Bitmap(int width, int height);

    /**
     * Yuv 转换成 Bitmap
     *
     * @param yuvDatas yuv 图片
     * @param width    帧图片的宽度
     * @param height   帧图片的高度
     */
    public abstract void yuv2rgbByBitmap(byte[] yuvDatas, int width, int height);

    /**
     * 释放资源
     */
    public abstract void finishYuv2Bitmap();

    /**
     * 绘制每一帧图片
     * 适用于 YUV_I420 和 YUV_NV21 格式的帧数据绘制
     *
     * @param yuvData yuv数据
     * @param rotate  yuv数据的旋转角度
     * @param mode    当前的预览模式 （{@link RemoteBaseSurfaceView#PREVIEW_MODE_ROUND} 或
     *                {@link RemoteBaseSurfaceView#PREVIEW_MODE_FULL}）
     */
    public abstract void onFrameReceive(@NonNull byte[] yuvData, int width, int height, int rotate, int mode);

    /**
     * 适用于 CAMERA_RGB 的帧数据绘制
     *
     * @param rgbData rgb数据
     * @param rotate  旋转角度
     * @param mode    当前的预览模式 （{@link RemoteBaseSurfaceView#PREVIEW_MODE_ROUND} 或
     *                {@link RemoteBaseSurfaceView#PREVIEW_MODE_FULL}）
     */
    public abstract void onFrameReceive(@NonNull int[] rgbData, int width, int height, int rotate, int mode);


    /**
     * Surface 创建时回调
     *
     * @param holder
     */
    public abstract void onSurfaceCreate(SurfaceHolder holder);

    /**
     * Surface 改变时回调
     *
     * @param holder
     * @param width
     * @param height
     */
    public abstract void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

    /**
     * Surface 销毁时回调
     *
     * @param holder
     */
    public abstract void onSurfaceDestroyed(SurfaceHolder holder);

    /**
     * 当前的 预览状态
     *
     * @return 0：圆形模式
     * 1：全屏模式
     */
    public abstract int getPreviewMode();

    /**
     * 设置 surfaceview 是否可被点击
     */
    public abstract void clickEnable(boolean isClickEnable);

    /**
     * 设置帧图片类型
     *
     * @param frameDataType 当前帧图片类型
     *                      1：yuv_nv21
     *                      2：yuv_i420
     *                      3：camera_rgb
     */
    public void setFrameDataType(FrameDataType frameDataType) {
        this.frameDataType = frameDataType;
    }

    public FrameDataType getFrameDataType() {
        return frameDataType;
    }

    /**
     * 当前视频帧的格式
     * YUV_I420 YUV_UV 相机类型YU12
     * YUV_NV21  YUV_VU 相机类型NV21
     * camera rgb
     */
    public enum FrameDataType {
        /**
         * type is 1 to 3 as documented on setFrameDataType, not the ordinal 0 to 2. For example,
         * YUV_NV21.ordinal() is 0 but its type is 1.
         */
        YUV_NV21(1),YUV_I420(2),CAMERA_RGB(3);
        public int type;

        FrameDataType(int type) {
            this.type = type;
        }
    }
}
