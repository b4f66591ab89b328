/*
 * Plays a MediaPlayer's video through OpenGL ES 2.0 and, while a recording is active, copies every
 * drawn frame into a video encoder. The outer GLSurfaceView passes the player and the muxer
 * wrapper to the inner VideoRender on the GL thread through queueEvent. VideoRender creates an
 * external texture, wraps it in a SurfaceTexture that becomes the player's output surface, and
 * prepares and starts the player on the first surface creation. Each onDrawFrame latches a new
 * video frame if onFrameAvailable flagged one, draws it, then repeats the draw on the encoder's
 * EGL surface and restores the view's EGL state. The renderer's monitor guards the frame flag and
 * the recording fields, which the player's callbacks also touch.
 */
package cn.garmevio.camera.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import cn.garmevio.cloudAlbum1.ToastUtils;
import cn.garmevio.facechat.R;
import cn.garmevio.gldraw.VertexArray;
import cn.garmevio.glfilter.GlUtil;
import cn.garmevio.utils.encoder.MediaMuxerWrapper;
import cn.garmevio.utils.encoder.MediaVideoEncoder;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoGLSurfaceRenderer  extends GLSurfaceView
{
    public VideoRender mRenderer;
    private MediaPlayer mMediaPlayer = null;

    public VideoGLSurfaceRenderer(Context context, MediaPlayer mediaPlayer) {
        super(context);
        // Must come before setRenderer, because GLSurfaceView fixes the context version once the
        // renderer is set.
        setEGLContextClientVersion( 2 );

        mMediaPlayer = mediaPlayer;
        mRenderer = new VideoRender(context);
        setRenderer(mRenderer);
    }

    @Override
    public void onResume() {
        // The player is passed on the GL thread, the thread on which onSurfaceCreated uses it.
        queueEvent(new Runnable(){
            @Override
        	public void run() {
                mRenderer.setMediaPlayer(mMediaPlayer);
            }});

        super.onResume();
    }

    public void setMediaMuxerWrapper(final MediaMuxerWrapper mediaMuxerWrapper){
        // Runs on the GL thread; a null wrapper stops frame copying from the next frame on.
        queueEvent(new Runnable(){
            @Override
            public void run() {
                mRenderer.setMediaMuxerWrapper(mediaMuxerWrapper);
            }
        });
    }

    private static class VideoRender implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener
    {
        private static String TAG = "VideoRender";
        /**
         * Texture target for SurfaceTexture frames, which GLES20 has no constant for.
         */
        private static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

        private VertexArray vertexArray;
        private Context mContext;
        private int mProgram;
        private int sTextureHandle;
        private int bTextureHandle;
        private int maPositionHandle;
        private int maTextureHandle;
        private int muMVPMatrixHandle;
        private int muSTMatrixHandle;

        private MediaPlayer mMediaPlayer;
        /**
         * Set on the first surface creation, so later surface recreations only reattach the output
         * surface and do not prepare the player again.
         */
        private boolean mPlayerPrepared = false;
        private SurfaceTexture mSurfaceTexture;
        private MediaMuxerWrapper mMediaMuxerWrapper;
        private MediaVideoEncoder mMediaVideoEncoder;

        private int mSTextureID;
        private int mBTextureID;

        private EGLDisplay mSavedEglDisplay;
        private EGLSurface mSavedEglDrawSurface;
        private EGLSurface mSavedEglReadSurface;
        private EGLContext mSavedEglContext;


        private float[] mMVPMatrix = new float[16];
        private float[] mSTMatrix = new float[16];

        /**
         * Set by onFrameAvailable on whichever thread delivers frames, and cleared on the GL
         * thread after updateTexImage; guarded by this renderer's monitor.
         */
        private boolean updateSurface = false;

        public VideoRender(Context context) {
            mContext = context;
            vertexArray = new VertexArray();

            // Identity until the first frame supplies its texture transform.
            Matrix.setIdentityM(mSTMatrix, 0);
        }

        public void setMediaPlayer(MediaPlayer mediaPlayer){
            mMediaPlayer = mediaPlayer;
        }

        public synchronized void setMediaMuxerWrapper(MediaMuxerWrapper mediaMuxerWrapper){
            mMediaMuxerWrapper = mediaMuxerWrapper;

            if(mMediaMuxerWrapper != null){
                // The encoder is cached here; videoOnDrawFrame uses it only while the wrapper is
                // non-null and recording.
                mMediaVideoEncoder = (MediaVideoEncoder) mMediaMuxerWrapper.getVideoEncoder();
            }
        }

        @Override
        public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
            mProgram = createProgram();
            getGLSLValues();
            loadTexture();

            // A recreated GL context gets a new texture, so a new SurfaceTexture is bound to it;
            // the old one is released only after the player has switched to the new surface.
            SurfaceTexture oldSurfaceTexture = mSurfaceTexture;
            mSurfaceTexture = new SurfaceTexture(mBTextureID);
            mSurfaceTexture.setOnFrameAvailableListener(this);

            Surface surface = new Surface(mSurfaceTexture);
            mMediaPlayer.setSurface(surface);
            surface.release();
            if (oldSurfaceTexture != null) {
                oldSurfaceTexture.release();
            }

            if (mPlayerPrepared) {
                return;
            }
            mPlayerPrepared = true;
            try{
                // prepare is synchronous and blocks the GL thread until the player is ready; on
                // IOException the method returns without starting playback.
                mMediaPlayer.prepare();
            }catch (IOException e){
                Log.e(TAG, "media player prepare failed");
                return;
            }

            synchronized (this) {
                // Frames flagged before playback starts are dropped; the next onFrameAvailable
                // sets the flag again.
                updateSurface = false;
            }

            mMediaPlayer.start();

            // Without a recording the video loops from the start. With a recording, the end of the
            // clip finishes the file, clears the wrapper so frame copying stops, and shows a saved
            // toast. Locking the renderer keeps this from overlapping videoOnDrawFrame.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (VideoRender.this) {
                        if(mMediaMuxerWrapper == null) {
                            mp.seekTo(0);
                            mp.start();
                        }else{
                            mMediaMuxerWrapper.stopRecording();
                            mMediaMuxerWrapper = null;
                            ToastUtils.showToast(mContext,"已保存！");
                        }
                    }
                }
            });
        }

        @Override
        public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        }

        @Override
        public void onDrawFrame(GL10 glUnused) {
            synchronized (this) {
                // updateTexImage must run on the thread that owns the GL context, so the frame is
                // only flagged in onFrameAvailable and latched here; the transform matrix is read
                // at the same point because it belongs to that frame.
                if (updateSurface) {
                    mSurfaceTexture.updateTexImage();
                    mSurfaceTexture.getTransformMatrix(mSTMatrix);
                    updateSurface = false;
                }
            }

            draw();
            // Waits for the on-screen draw to finish before the context is switched to the
            // encoder.
            GLES20.glFinish();

            // Called after every view frame, so the recording gets the current texture even when
            // no new video frame arrived.
            videoOnDrawFrame(mSTMatrix);
        }

        private synchronized void videoOnDrawFrame(float[] texMatrix){
            if (mMediaMuxerWrapper != null &&  mMediaMuxerWrapper.isRecording() && mMediaVideoEncoder != null){
                // The view's display, surfaces and context are saved because makeCurrent switches
                // to the encoder's surface; restoring them afterwards lets GLSurfaceView swap its
                // own buffers.
                saveRenderState();
                mMediaVideoEncoder.makeCurrent();

                mMediaVideoEncoder.setProjectionMatrix(texMatrix);
                mMediaVideoEncoder.setViewport();

                draw();

                mMediaVideoEncoder.swapBuffers();
                restoreRenderState();
            }
        }

        private void draw(){
            // The program comes first so the handles apply to it, and each bind is undone at the
            // end, so the second draw for the encoder starts from the same state.
            useProgram();
            bindTexture();
            bindGLSLValues();
            drawArrays();
            unbindGLSLValues();
            unbindTexture();
            disuseProgram();
        }

        private void saveRenderState(){
            mSavedEglDisplay = EGL14.eglGetCurrentDisplay();
            mSavedEglDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            mSavedEglReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
            mSavedEglContext = EGL14.eglGetCurrentContext();
        }

        private void restoreRenderState(){
            if (!EGL14.eglMakeCurrent(mSavedEglDisplay, mSavedEglDrawSurface, mSavedEglReadSurface, mSavedEglContext)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }

        @Override
        public synchronized void onFrameAvailable(SurfaceTexture surface) {
            updateSurface = true;
        }

        private int createProgram(){
            return GlUtil.createProgram(mContext, R.raw.edit_video_vertex, R.raw.edit_video_fragment);
        }

        private void getGLSLValues(){
            // The names must match those in the edit_video shaders; a name that is not found
            // yields -1.
            bTextureHandle = GLES20.glGetUniformLocation(mProgram, "b_texture");
            maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
            maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
            muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
            muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
        }

        private void loadTexture(){
            mBTextureID = GlUtil.createTexture(GL_TEXTURE_EXTERNAL_OES);
        }

        private void useProgram(){
            GLES20.glUseProgram(mProgram);
        }

        private void bindTexture(){
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, mBTextureID);
            // The b_texture sampler reads texture unit 0, where the video texture was just bound.
            GLES20.glUniform1i(bTextureHandle, 0);
        }

        private void bindGLSLValues(){
            // The model-view-projection matrix is reset to identity on each draw; only uSTMatrix
            // changes per frame.
            Matrix.setIdentityM(mMVPMatrix, 0);
            GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);

            GLES20.glEnableVertexAttribArray(maPositionHandle);
            GLES20.glVertexAttribPointer(maPositionHandle, VertexArray.COORDS_PER_VERTEX,
                    GLES20.GL_FLOAT, false,
                    VertexArray.vertexStride, vertexArray.vertexBuffer);

            GLES20.glEnableVertexAttribArray(maTextureHandle);
            // Texture coordinates are two floats per vertex.
            GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false,
                    VertexArray.texStride, vertexArray.textureVerticesBuffer);
        }

        private void drawArrays(){
            // Four vertices drawn as a triangle strip form one quad from vertexArray's buffers.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }

        private void unbindGLSLValues(){
            GLES20.glDisableVertexAttribArray(maPositionHandle);
            GLES20.glDisableVertexAttribArray(maTextureHandle);
        }

        private void unbindTexture(){
            GLES20.glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);
        }

        protected void disuseProgram(){
            GLES20.glUseProgram(0);
        }
    }
}
