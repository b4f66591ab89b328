/*
 * GLSurfaceView renderer that draws camera frames through a FullFrameRect filter chain to the
 * screen. While recording, it draws the same frame a second time into the video encoder's EGL
 * surface. onSurfaceCreated builds the FullFrameRect, its texture and a SurfaceTexture, and posts
 * the SurfaceTexture to the camera handler; onSurfaceChanged sets up the view-projection matrix
 * and posts the surface size. Each onDrawFrame latches the newest image, draws it, can read back a
 * still, feeds the encoder, and records frames per second in the static frameS ring. Preview
 * degree, front flag and beauty flag live in fields that onSurfaceCreated reapplies, while the
 * other filter setters act only while a FullFrameRect exists.
 */
package cn.garmevio.camera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;

import cn.garmevio.gldraw.FullFrameRect;
import cn.garmevio.utils.encoder.MediaMuxerWrapper;
import cn.garmevio.utils.encoder.MediaVideoEncoder;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraRecordRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = CameraRecordRenderer.class.getSimpleName();

    private FullFrameRect mFullScreen;

    /**
     * Texture transform from the SurfaceTexture. It is refreshed on every drawn frame and reset to
     * identity on surface creation.
     */
    private final float[] mSTMatrix = new float[16];
    private int mTextureId = -1;

    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] viewProjectionMatrix = new float[16];

    private final Context mContext;
    private final CameraGLSurfaceView.CameraHandler mCameraHandler;

    private SurfaceTexture mSurfaceTexture;

    private MediaMuxerWrapper mMediaMuxerWrapper;
    private MediaVideoEncoder mVideoEncoder;

    /**
     * Ring of the last ten one-second frame counts, static and so shared by every renderer
     * instance. tS is the next slot to write.
     */
    public static int[] frameS = new int[10];
    public static int tS = 0;
    private int mSurfaceWidth, mSurfaceHeight; //视图的宽高
    private OnCaptureFrameListener mOnCaptureFrameListener;
    private OnDrawFrameListener mOnDrawFrameListener;
    private boolean mIsFront; //相机前,后
    private boolean isStartRecord;
    /**
     * Stored along with mIsFront so a FullFrameRect rebuilt in onSurfaceCreated gets the same
     * rotation.
     */
    private int mPatchDegree;

    /**
     * EGL binding of the GLSurfaceView thread, saved before switching to the encoder surface and
     * restored right after the encoder draw.
     */
    private EGLDisplay mSavedEglDisplay;
    private EGLSurface mSavedEglDrawSurface;
    private EGLSurface mSavedEglReadSurface;
    private EGLContext mSavedEglContext;

    private boolean mBeautyEnable = true;
    /**
     * The MVP scale is computed by setCameraPreviewSize and reapplied on every onSurfaceChanged.
     */
    private float mMvpScaleX = 1.0f;
    private float mMvpScaleY = 1.0f;
    /**
     * Capture state: 0 draws normally. 1 reads back the next screen frame once and then moves to
     * 2, where onDrawFrame draws nothing until setOnPictureTaken changes it. 3 reads back every
     * frame that goes to the encoder.
     */
    private int onPictureTaken = 0;

    private IntBuffer mFrameBuf;
    public CameraRecordRenderer(Context context, CameraGLSurfaceView.CameraHandler cameraHandler) {
        super();
        mContext = context;
        mCameraHandler = cameraHandler;
    }

    public void setMediaMuxerWrapper(MediaMuxerWrapper mediaMuxerWrapper) {
        mMediaMuxerWrapper = mediaMuxerWrapper;
        // A null wrapper stops the encoder path in videoOnDrawFrame, but mVideoEncoder keeps the
        // encoder it had before.
        if (mMediaMuxerWrapper != null)
            mVideoEncoder = (MediaVideoEncoder) mediaMuxerWrapper.getVideoEncoder();
    }

    /**
     * 重置美颜,滤镜开关
     */
    public void resetFilterData() {
        if (mFullScreen != null) {
            mFullScreen.resetFilterData();
        }
    }

    /**
     * 设置预览视图的缩放
     */
    public void setCameraPreviewSize(int width, int height) {
        if (mFullScreen != null) {
            mMvpScaleX = 1.0f;
            // Fits the preview height to the surface width. With a 720x1280 preview on a 1080x2160
            // surface, the ratio is 1.778 and mMvpScaleY = 1080*1.778/2160 ≈ 0.889. The surface
            // size comes from the last onSurfaceChanged. When mFullScreen is null, the call
            // changes nothing, not even the scale fields.
            float previewRatio = 1.0f * height / width;
            mMvpScaleY = 1.0f * (mSurfaceWidth * previewRatio) / mSurfaceHeight;
            mFullScreen.scaleMVPMatrix(mMvpScaleX, mMvpScaleY);
        }
    }

    /**
     * 预览数据旋转角度(顺时针)
     */
    public void setPreviewDegree(int degree, boolean isFront) {
        // Stored before the null check so that a FullFrameRect created later still receives these
        // values.
        mPatchDegree = degree;
        mIsFront = isFront;
        if (mFullScreen != null) {
            mFullScreen.setPreviewDegree(mPatchDegree, mIsFront);
        }
    }

    /**
     * 美颜开关
     */
    public void setBeautyEnable(boolean enable) {
        mBeautyEnable = enable;
        if (mFullScreen != null) {
            mFullScreen.setBeautyEnable(enable);
        }
    }

    /**
     * 更改滤镜
     */
    public void changeColorFilter(int filterType) {
        // Unlike degree and beauty, the filter type is not stored, so a call made before
        // onSurfaceCreated or after notifyPausing has no effect.
        if (mFullScreen != null) {
            mFullScreen.changeColorFilter(filterType);
        }
    }

    /**
     * 更改边框
     */
    public void changeShapeFilter(int filterType) {
        if (mFullScreen != null) {
            mFullScreen.changeShapeFilter(filterType);
        }
    }

    /**
     * 更改边框形状
     */
    public void setShapeMaskRes(Object res) {
        if (mFullScreen != null) {
            mFullScreen.setShapeMaskRes(res);
        }
    }

    /**
     * 合成滤镜
     */
    public void updatePreviewFrame(byte[] temData, int width, int height) {
        if (mFullScreen != null) {
            mFullScreen.updatePreviewFrame(temData, width, height);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Matrix.setIdentityM(mSTMatrix, 0);
        mFullScreen = new FullFrameRect(mContext);
        // Each surface creation makes a new FullFrameRect, so the stored settings must be applied
        // to it again.
        mFullScreen.setPreviewDegree(mPatchDegree, mIsFront);
        mFullScreen.setBeautyEnable(mBeautyEnable);
        mTextureId = mFullScreen.createTexture();

        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // Hands the new SurfaceTexture to the camera handler as message what=1001. The listener
        // below runs only after that message is posted.
        mCameraHandler.obtainMessage(1001, mSurfaceTexture).sendToTarget();
        if (mOnSurfaceCreatedListener != null) mOnSurfaceCreatedListener.onSurfaceCreated();
    }

    public OnSurfaceCreatedListener mOnSurfaceCreatedListener;

    public interface OnSurfaceCreatedListener {
        void onSurfaceCreated();
    }

    public void setOnSurfaceCreatedListener(OnSurfaceCreatedListener mOnSurfaceCreatedListener) {
        this.mOnSurfaceCreatedListener = mOnSurfaceCreatedListener;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // The frustum spans ±ratio by ±1 at near=3. With the eye at z=3 looking at the origin, the
        // z=0 plane lies exactly at the near distance, so a quad over x∈[-ratio,ratio], y∈[-1,1]
        // fills the viewport; for 1080x1920 the ratio is 0.5625.
        float ratio = (float) width / height;

        final int offset = 0;

        final float left = -ratio;
        final float right = ratio;
        final float bottom = -1.0f;
        final float top = 1.0f;
        final float near = 3.0f;
        final float far = 7.0f;
        Matrix.frustumM(projectionMatrix, offset, left, right, bottom, top, near, far);

        final int rmOffset = 0;
        final float eyeX = 0.0f;
        final float eyeY = 0.0f;
        final float eyeZ = 3.0f;
        final float lookX = 0.0f;
        final float lookY = 0.0f;
        final float lookZ = 0.0f;
        final float upX = 0.0f;
        final float upY = 1.0f;
        final float upZ = 0.0f;
        Matrix.setLookAtM(viewMatrix, rmOffset, eyeX, eyeY, eyeZ, lookX, lookY, lookZ, upX, upY, upZ);
        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);

        mFullScreen.setMVPMatrix(viewProjectionMatrix);
        // Reapplies the stored preview scale after the new matrix is installed, so a resize keeps
        // the result of setCameraPreviewSize.
        mFullScreen.scaleMVPMatrix(mMvpScaleX, mMvpScaleY);
        mFullScreen.setViewSize(width, height);
        // Reports the new surface size to the camera handler as what=1002, with width and height
        // in arg1 and arg2.
        mCameraHandler.obtainMessage(1002, width, height).sendToTarget();
    }

    /**
     * Captures the current display, draw and read surfaces, and context, so restoreRenderState can
     * rebind them after the encoder's makeCurrent.
     */
    private void saveRenderState() {
        mSavedEglDisplay = EGL14.eglGetCurrentDisplay();
        mSavedEglDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
        mSavedEglReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
        mSavedEglContext = EGL14.eglGetCurrentContext();
    }

    private void restoreRenderState() {
        if (!EGL14.eglMakeCurrent(mSavedEglDisplay, mSavedEglDrawSurface, mSavedEglReadSurface,
                mSavedEglContext)) {
            // If rebinding fails, later GL calls on this thread would not target the view's
            // surface, so the failure is raised instead of being ignored.
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public void setRecordState(boolean isStartRecord) {
        // True asks the next encoded frame to prepare and start the muxer. videoOnDrawFrame clears
        // the flag after that single attempt, whether it succeeds or fails.
        this.isStartRecord = isStartRecord;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // In state 2 nothing is drawn, no camera image is latched and nothing reaches the encoder.
        if (onPictureTaken != 2) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

            // Latches the newest camera image into the texture. The transform matrix is read only
            // after that, so both match the same image.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mSTMatrix);

            // setDrawType(false) here and setDrawType(true) in videoOnDrawFrame select the screen
            // pass and the encoder pass.
            mFullScreen.setDrawType(false);
            mFullScreen.drawFrame(mTextureId, mSTMatrix);

            if (onPictureTaken == 1) {
                // Reads the screen-sized frame just drawn, then moves to state 2, so the capture
                // happens once.
                onCaptureAFrame(false, true);
                onPictureTaken = 2;
            }

            videoOnDrawFrame(mSTMatrix);

            mFullScreen.loadNextTexture(true);
            // Wraps the index before the write, so a tS of 10 becomes 0 and every write lands in
            // slots 0 to 9.
            if (tS >= 10) {
                tS = 0;
            }
            long now = System.currentTimeMillis();
            // Once a second, the frames counted since the last sample are stored: 28 frames write
            // frameS[tS]=28, advance tS and restart the count. The current frame is then counted
            // as the first of the new window.
            if (now - lastFpsSampleTime >= 1000) {
                Log.i("bbb", "tS:tFrame=" + tFrame);
                frameS[tS++] = tFrame;
                lastFpsSampleTime = System.currentTimeMillis();
                tFrame = 0;
            }
            tFrame++;
        }


    }

    private int tFrame = 0;
    private long lastFpsSampleTime = System.currentTimeMillis();

    /**
     * Position in the encoder's frame-skipping cycle; reset to 0 when recording starts.
     */
    public int recordCount = 0;

    /**
     * 视频编码
     *
     * @param mSTMatrix 纹理变换矩阵
     */
    private void videoOnDrawFrame(float[] mSTMatrix) {
        if (mMediaMuxerWrapper != null) {
            // Requires mVideoEncoder to be set whenever a wrapper is, since its size is read here
            // before the later null check.
            int mVideoViewWidth = mVideoEncoder.getWidth();
            int mVideoViewHeight = mVideoEncoder.getHeight();
            if (isStartRecord && !mMediaMuxerWrapper.isPrepared()) {
                try {
                    mMediaMuxerWrapper.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    // After a failed prepare the wrapper is dropped, so recording needs a new
                    // setMediaMuxerWrapper and setRecordState(true).
                    mMediaMuxerWrapper.setPrepared(false);
                    isStartRecord = false;
                    // No later frame is fed to the encoders that were not started.
                    mMediaMuxerWrapper = null;
                    return;
                }
                // The view size is set only after a successful prepare and before recording
                // starts. recordCount is reset so the first frame is encoded.
                mMediaMuxerWrapper.setViewSize(mVideoViewWidth, mVideoViewHeight);
                mMediaMuxerWrapper.startRecording();
                recordCount = 0;
                isStartRecord = false;
            }
            if (mMediaMuxerWrapper.isRecording() && mVideoEncoder != null) {
                // With mframeRate = 3, recordCount runs 0, 1, 2 and then wraps, so only every
                // third frame is encoded. With mframeRate ≤ 1, every frame is encoded.
                if (recordCount == 0 || MediaVideoEncoder.mframeRate <= 1) {//只有在第一帧或者mframeRate不大于1的时候才录制
                    //视频编码重新编码数据
                    saveRenderState();
                    mVideoEncoder.makeCurrent();
                    mVideoEncoder.setProjectionMatrix(mSTMatrix);
                    mVideoEncoder.setViewport();

                    mFullScreen.setVideoSize(mVideoViewWidth, mVideoViewHeight);
                    mFullScreen.setDrawType(true);
                    mFullScreen.drawFrame(mTextureId, mSTMatrix);

                    // The still is read at encoder size before swapBuffers, while the drawn frame
                    // is still in the buffer being read.
                    if (onPictureTaken == 3) {
                        onCaptureAFrame(true, true);
                    }
                    // 录制并音视频混合
                    mVideoEncoder.swapBuffers();
                    // Live path: each encoded frame is read into a newly allocated buffer of one
                    // int per RGBA pixel, and the backing array is handed to the listener.
                    if (mOnDrawFrameListener != null && mIsAvLiveOPGL) {
                        final IntBuffer ib = IntBuffer.allocate(mVideoViewWidth * mVideoViewHeight);
                        GLES20.glFinish();
                        GLES20.glReadPixels(0, 0, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
                        GLES20.glReadPixels(0, 0, mVideoViewWidth, mVideoViewHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
                        mOnDrawFrameListener.onDrawFrame(ib.array(), mVideoViewWidth, mVideoViewHeight);//直播视频编码
                    }
                    restoreRenderState();
                }
                recordCount++;
                if (recordCount == MediaVideoEncoder.mframeRate) {
                    recordCount = 0;
                }
            }

        }
    }

    public MediaVideoEncoder getMediaVideoEncoder() {
        return mVideoEncoder;
    }

    public void setOnPictureTaken(int mTakePictureNum) {
        this.onPictureTaken = mTakePictureNum;
    }

    public void setOnDrawFrameListener(OnDrawFrameListener onDrawFrameListener) {
        this.mOnDrawFrameListener = onDrawFrameListener;
    }

    public void setOnCaptureFrameListener(OnCaptureFrameListener listener) {
        this.mOnCaptureFrameListener = listener;
    }

    /**
     * 捕获视频每一帧数据
     *
     * @param isVideoFrame   是否是视频帧
     * @param isVerticalFlip 是否垂直镜像
     */
    private void onCaptureAFrame(boolean isVideoFrame, boolean isVerticalFlip) {
        int width, height;
        // Video captures read the encoder surface at encoder size, and screen captures read the
        // view at the surface size.
        if (isVideoFrame) {
            width = mVideoEncoder.getWidth();
            height = mVideoEncoder.getHeight();
        } else {
            width = mSurfaceWidth;
            height = mSurfaceHeight;
        }
        // The buffer is reallocated when the capture size changes, and the listener receives that
        // shared buffer. Rewinding before the read makes glReadPixels fill from index 0. Rewinding
        // after lets the listener read from the start.
        if (mFrameBuf == null || mFrameBuf.capacity() != width * height) mFrameBuf = IntBuffer.allocate(width * height);
        ((Buffer) mFrameBuf).rewind();
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mFrameBuf);
        ((Buffer) mFrameBuf).rewind();
        // The listener gets the reused mFrameBuf, which the next capture of the same size
        // overwrites, so data kept past this call must be copied.
        if (mOnCaptureFrameListener != null) {
            mOnCaptureFrameListener.onCaptureFrame(isVideoFrame, mFrameBuf, width, height);
        }
    }

    /**
     * 缩放数据
     *
     * @param src   原始数据
     * @param srcW  原始宽
     * @param srcH  原始高
     * @param destW 目标宽
     * @param destH 目标高
     * @return 缩放数据
     */
    private int[] scale(int[] src, int srcW, int srcH, int destW, int destH) {
        // Nearest-sample resize: with srcW=4 and destW=2, stepW is 2, so columns 0 and 2 are
        // taken; rows follow the same rule with stepH.
        float stepW = srcW * 1.0f / destW;
        float stepH = srcH * 1.0f / destH;
        float i, j;
        int m = 0, n;
        int[] scaleData = new int[destW * destH];
        for (i = 0; i < srcH && m < destH; i += stepH, m++) {
            n = 0;
            for (j = 0; j < srcW && n < destW; j += stepW, n++) {
                scaleData[m * destW + n] = src[Math.round(i) * srcW + Math.round(j)];
            }
        }
        return scaleData;
    }

    /**
     * Releases both GL objects and sets the fields to null, so they are recreated only when
     * onSurfaceCreated runs again.
     */
    public void notifyPausing() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(true);
            mFullScreen = null;
        }
    }

    public interface OnDrawFrameListener {
        void onDrawFrame(int[] rgbaData, int dataWidth, int dataHeight);
    }

    public interface OnCaptureFrameListener {
        /**
         * 捕获视频每一帧数据
         *
         * @param isVideoFrame  是否是视频帧
         * @param frame         每一帧 RGBA 数据
         * @param frameWidth    帧宽
         * @param frameHeight   帧高
         */
        void onCaptureFrame(boolean isVideoFrame, IntBuffer frame, int frameWidth, int frameHeight);
    }

    /**
     * Read-back for live streaming in videoOnDrawFrame runs only when this is true and an
     * OnDrawFrameListener is set.
     */
    private Boolean mIsAvLiveOPGL = false;

    public void isAvLiveOPGL(Boolean value) {
        mIsAvLiveOPGL = value;
    }
}
