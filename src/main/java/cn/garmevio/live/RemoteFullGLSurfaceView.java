/*
 * Shows the remote video on a transparent, always-on-top GLSurfaceView that renders only on
 * demand. GL-side objects are created in onSurfaceCreated on the render thread: the
 * RemoteFullDirectDrawer, its external texture and a SurfaceTexture. Setters called before then
 * cache their values in fields, and onSurfaceChanged reapplies scale, view size, shape and edge
 * color to each new drawer. updatePreviewFrame forwards frame bytes to the drawer and calls
 * requestRender, which makes onDrawFrame latch the SurfaceTexture and draw. Separately, setShape
 * and the draw override clip the view's canvas to a circle.
 */
package cn.garmevio.live;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RemoteFullGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private final static String TAG = "RemoteFullGLSurfaceView";
    private Context mContext;
    /**
     * Texture transform read from the SurfaceTexture each frame; it starts as identity.
     */
    private final float[] mSTMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] viewProjectionMatrix = new float[16];

    private RemoteFullDirectDrawer mRemoteFullDirectDrawer;

    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private boolean isCircleShape = false;
    private float r = 0;
    private float g = 0;
    private float b = 0;
    private float a = 0;

    private int mPreviewSizeWidth;
    private int mPreviewSizeHeight;
    //x y 方向的缩放参数
    private float mMvpScaleX = 1;
    private float mMvpScaleY = 1;

    private int mTextureId = -1;
    private SurfaceTexture mSurfaceTexture;
    public boolean surfaceviewCreated = false;

    /**
     * Last requested rotation, kept so that a drawer recreated in onSurfaceCreated gets it;
     * defaults to 90.
     */
    private int mPatchDegree = 90;

    public RemoteFullGLSurfaceView(Context context) {
        super(context);
        mContext = context;
        setEGLContextClientVersion(2);
        setZOrderOnTop(true);
        // RGBA at 8 bits each plus a 16-bit depth buffer and no stencil; the alpha channel
        // together with the TRANSPARENT holder format lets cleared pixels stay see-through.
        setEGLConfigChooser(8, 8, 8,
                8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSPARENT);      //TRANSPARENT透明
        setRenderer(this);
        //RENDERMODE_WHEN_DIRTY,仅在窗口创建 或者 requestRender时调用
        setRenderMode(RENDERMODE_WHEN_DIRTY);

    }


    public void setPreviewDegree(final int degree) {
        // Stored first so a later surface creation reuses it; the drawer update itself runs on the
        // render thread through queueEvent and is skipped if no drawer exists yet.
        mPatchDegree = degree;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mRemoteFullDirectDrawer != null) {
                    mRemoteFullDirectDrawer.setPreviewDegree(mPatchDegree);
                }
            }
        });
    }

    public void setPreviewSize(int width, int height) {

        // Before onSurfaceCreated the call is dropped and the size is not cached, so passing the
        // same size again later is still handled.
        if (mRemoteFullDirectDrawer != null) {
            if (mPreviewSizeWidth != width || mPreviewSizeHeight != height) {
                mPreviewSizeWidth = width;
                mPreviewSizeHeight = height;
                //显示时 按照 Glsurfaceview 的宽为准，缩放预览的高
                float tempMVPScaleX = 1;
                // Fits the preview width to the surface width and scales its height to match.
                // Example: a 1080x1920 surface and a 640x480 preview give 1080*0.75/1920 ≈ 0.42.
                // If onSurfaceChanged has not run yet, both surface sizes are 0 and the float
                // division yields NaN.
                float tempMVPScaleY = (mSurfaceWidth * (height * 1.0f / width)) / mSurfaceHeight;
                if (tempMVPScaleX != mMvpScaleX || tempMVPScaleY != mMvpScaleY) {
                    mMvpScaleX = tempMVPScaleX;
                    mMvpScaleY = tempMVPScaleY;
                    //线程执行
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the fields when the runnable runs, so a newer call made before
                            // it executes supplies its values instead.
                            mRemoteFullDirectDrawer.scaleMVPMatrix(mMvpScaleX, mMvpScaleY);
                        }
                    });
                }
            }
        }
    }

    /**
     * 裁切为圆形
     *
     * @param isCircleShape
     */
    public void setCircleShape(boolean isCircleShape) {
        // Cached so that onSurfaceChanged can push it into a freshly created drawer.
        this.isCircleShape = isCircleShape;
        if (mRemoteFullDirectDrawer != null) {
            mRemoteFullDirectDrawer.setCircleShape(isCircleShape);
        }
    }

    /**
     * 设置球形的边缘色
     *
     * @param r 0~1.0
     * @param g 0~1.0
     * @param b 0~1.0
     * @param a 0~1.0
     */
    public void setShapeEdgeColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        if (mRemoteFullDirectDrawer != null) {
            mRemoteFullDirectDrawer.setShapeEdgeColor(r, g, b, a);
        }
    }


    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        Matrix.setIdentityM(mSTMatrix, 0);
        // Built here on the render thread, where a GL context is current for texture creation;
        // each surface creation replaces the drawer, the texture and the SurfaceTexture.
        mRemoteFullDirectDrawer = new RemoteFullDirectDrawer(mContext);
        mRemoteFullDirectDrawer.setPreviewDegree(mPatchDegree);
        //创建纹理ID
        mTextureId = mRemoteFullDirectDrawer.createTexture();
        //基于该纹理 创建SurfaceTexture
        if (mSurfaceTexture != null) {
            // Frees the previous SurfaceTexture before the field is replaced.
            mSurfaceTexture.release();
        }
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        surfaceviewCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        //设置显示范围
        GLES20.glViewport(0, 0, width, height);
        float mRatio = (float) width / height;
        //定义一个frustum
        Matrix.frustumM(projectionMatrix, 0, -mRatio, mRatio, -1f, 1f, 3, 7);

        //设置相机 观察目标，观察者的位置 以及up向量
        Matrix.setLookAtM(viewMatrix, 0,
                0f, 0f, 3,//观察者的位置
                0f, 0f, 0f,//观察目标
                0f, 1f, 0f);//up向量

        //计算变换矩阵
        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        // The drawer keeps this array by reference, and scaleMVPMatrix on the next line resets it
        // to identity with the stored scale, so after that it holds only the scale.
        mRemoteFullDirectDrawer.setMVPMatrix(viewProjectionMatrix);
        mRemoteFullDirectDrawer.scaleMVPMatrix(mMvpScaleX, mMvpScaleY);
        mRemoteFullDirectDrawer.setViewSize(width, height);
        mRemoteFullDirectDrawer.setCircleShape(isCircleShape);
        mRemoteFullDirectDrawer.setShapeEdgeColor(r, g, b, a);

    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        // Clearing to zero alpha leaves every pixel outside the drawn frame transparent.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        //获取最新的 位图 数据
        mSurfaceTexture.updateTexImage();
        //获取一个变换矩阵 STMatrix 作用在纹理坐标上
        mSurfaceTexture.getTransformMatrix(mSTMatrix);
        // Must follow updateTexImage and getTransformMatrix so the texture and matrix match the
        // latched frame.
        mRemoteFullDirectDrawer.drawFrame(mTextureId, mSTMatrix);
        mRemoteFullDirectDrawer.loadNextTexture(true);

    }

    private boolean visible = true;


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Tracks whether the view is shown so that incoming frames can show it again.
        visible = (visibility == VISIBLE);
    }

    public void updatePreviewFrame(byte[] data, int width, int height, int degree) {
        // A non-null frame makes a hidden view visible again.
        if (!visible && data != null) {
            setVisibility(VISIBLE);
        }
        if (mRemoteFullDirectDrawer != null) {
            mRemoteFullDirectDrawer.updatePreviewFrame(data, width, height, degree);
        }
        // Schedules onDrawFrame for this frame, and does so even when no drawer exists yet.
        requestRender();
    }


    private boolean mIsCircle = false;

    public void setShape(int shape) {
        // Any value other than 1 means not circular; invalidate makes draw run again with the new
        // setting.
        mIsCircle = (shape == 1);
        invalidate();
    }


    @Override
    public void draw(Canvas canvas) {
        // The circular clip is set before super.draw paints, so that painting is confined to it.
        if (mIsCircle) {
            drawCircle(canvas);
        }
        super.draw(canvas);
    }

    private PaintFlagsDrawFilter mDrawFilter;
    private Paint mPaint;
    private Path mPath;

    private void drawCircle(Canvas canvas) {
        if (mDrawFilter == null) {
            mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        }
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        }
        if (mPath == null) {
            mPath = new Path();
            // Built once, so it keeps the center and radius of the view size at first use; integer
            // halves are used, e.g. 1080x1920 gives center (540, 960) and radius 540.
            mPath.addCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth(), getHeight()) / 2, Path.Direction.CCW);
        }
        canvas.setDrawFilter(mDrawFilter);
        canvas.clipPath(mPath);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.min(getWidth(), getHeight()) / 2, mPaint);
    }

    public RemoteFullDirectDrawer getmRemoteFullGLSurfaceView() {
        // Null until onSurfaceCreated has run.
        return mRemoteFullDirectDrawer;
    }

}
