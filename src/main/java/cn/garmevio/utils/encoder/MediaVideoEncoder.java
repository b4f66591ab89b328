/*
 * Records H.264 ("video/avc") video by letting OpenGL render straight into a MediaCodec input
 * Surface. prepare picks an encoder that accepts surface input, derives the frame rate from
 * CameraRecordRenderer.frameS, configures and starts the codec and wraps its input surface. As an
 * IFrameRenderer, a renderer calls makeCurrent, then setViewport or setProjectionMatrix, draws,
 * and ends with swapBuffers, which timestamps and submits the frame. setViewSize fits a view's
 * aspect ratio inside the video frame. FRAME_RATE is static, so every instance shares it and each
 * prepare overwrites it.
 */
package cn.garmevio.utils.encoder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Environment;
import android.util.Log;

import cn.garmevio.camera.widget.CameraRecordRenderer;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

@SuppressLint("NewApi")
public class MediaVideoEncoder extends MediaEncoder implements IFrameRenderer {
    private static final boolean DEBUG = false;
    private static final String TAG = MediaVideoEncoder.class.getName();

    private static final String MIME_TYPE = "video/avc";
    // parameters for recording
    public static int FRAME_RATE = 30;
    public static int mframeRate = 1;
    /**
     * Bits per pixel per frame, used by calculateBitRate.
     */
    private static final float BPP = 0.25f;
    public int mVideoWidth;
    public int mVideoHeight;

    /**
     * Color formats an encoder must offer to be chosen; only the surface format is listed, because
     * frames arrive through an input Surface.
     */
    protected static int[] recognizedFormats;
    private final float[] mProjectionMatrix = new float[16];
    public static final int IFRAME_INTERVAL = 5;        // 5 seconds between I-frames
    /**
     * Passed as KEY_BIT_RATE in prepare instead of the value calculateBitRate would give.
     */
    private static final int BITRATE = 1572864;

    static {
        recognizedFormats = new int[]{
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
        };
    }

    private InputSurface mInputSurface;
    private IntBuffer mFrameBuf;

    private int mViewportWidth;
    private int mViewportHeight;
    private int mViewportXoff;
    private int mViewportYoff;

    private String bitmapDir = Environment.getExternalStorageDirectory() + "/aaa/";

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoder.MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        if (DEBUG) {
            Log.i(TAG, "MediaVideoEncoder: ");
        }
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    protected void prepare() throws IOException {
        if (DEBUG) {
            Log.i(TAG, "prepare: ");
        }
        // already prepared
        if (mMediaCodec != null) {
            return;
        }
        mTrackIndex = -1;
        mIsEOS = false;
        mMuxerStarted = false;

        final MediaCodecInfo videoCodecInfo = selectVideoCodec(MIME_TYPE);
        // With no suitable encoder prepare returns quietly: mMediaCodec stays null and the
        // listener is not notified.
        if (videoCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }
        if (DEBUG) {
            Log.i(TAG, "selected codec: " + videoCodecInfo.getName());
        }

        final MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mVideoWidth, mVideoHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        int frameLt_S_index;
        // Averages frameS[1] up to frameS[index-1]; a non-zero frameS[9] means nine entries are
        // used, otherwise CameraRecordRenderer.tS bounds the count.
        if (CameraRecordRenderer.frameS[9] != 0) {
            frameLt_S_index = 10;
        } else {
            frameLt_S_index = CameraRecordRenderer.tS;
        }
        FRAME_RATE = 0;
        for (int i = 1; i < frameLt_S_index; i++) {
            FRAME_RATE += CameraRecordRenderer.frameS[i];
        }
        if (frameLt_S_index >= 2) {
            // Integer average, e.g. tS = 4 with frameS[1..3] = 28, 30, 32 gives 90 / 3 = 30; fewer
            // than two usable entries falls back to 25.
            FRAME_RATE = FRAME_RATE / (frameLt_S_index - 1);
        } else {
            FRAME_RATE = 25;
        }
        Log.i("bbb", " st --- FRAME_RATE=  " + frameLt_S_index + " --- " + FRAME_RATE);
        // Replaces the KEY_FRAME_RATE set a few lines earlier with the computed average.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BITRATE);
        if (DEBUG) {
            Log.i(TAG, "format: " + format);
        }

        mMediaCodec = MediaCodec.createByCodecName(videoCodecInfo.getName());
        // get Surface for encoder input
        // this method only can call between #configure and #start
        try {
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = new InputSurface(mMediaCodec.createInputSurface());    // API >= 18
            mMediaCodec.start();
            if (DEBUG) {
                Log.i(TAG, "prepare finishing");
            }
        } catch (Exception e) {
            // The codec is released before the exception is rethrown, so a failed prepare leaves
            // nothing running.
            Log.w(TAG, "Something failed during recorder init: " + e);
            release();
            throw e;
        }
        if (mListener != null) {
            // Listener exceptions are logged and swallowed, so a faulty listener cannot fail a
            // codec that has already started.
            try {
                mListener.onPrepared(this);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "prepare:", e);
            }
        }
    }

    private int calculateBitRate() {
        // Bits per second as BPP × fps × pixels, e.g. 0.25 × 30 × 1280 × 720 = 6,912,000, logged
        // as 6.59 Mbps.
        int bitrate = (int) (BPP * FRAME_RATE * mVideoWidth * mVideoHeight);
        Log.i(TAG, String.format("bitrate=%5.2f[Mbps]", bitrate / 1024f / 1024f));
        return bitrate;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * FRAME_RATE is static, so this changes it for every instance; the next prepare recomputes it.
     */
    public void changeFRAME_RATE(int date) {
        // Overwritten by the next prepare, which recomputes FRAME_RATE.
        FRAME_RATE = date;
    }

    public InputSurface getInputSurface() {
        return mInputSurface;
    }

    @Override
    public void setViewSize(final float width, final float height) {
        if (DEBUG) {
            Log.i(TAG, String.format("setViewSize:(%f,%f)", width, height));
        }
        super.setViewSize(width, height);
        // Recomputes the viewport and projection for the new view size after the base class
        // records it.
        configureViewport(width, height);
    }

    @Override
    protected void release() {
        if (DEBUG) {
            Log.i(TAG, "release:");
        }
        super.release();
    }

    protected static final MediaCodecInfo selectVideoCodec(final String mimeType) {
        if (DEBUG) {
            Log.v(TAG, "selectVideoCodec:");
        }

        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        // Returns the first encoder, in platform list order, that lists the MIME type
        // (case-insensitive) and offers a recognized color format; decoders are skipped.
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {    // skipp decoder
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (DEBUG) {
                    Log.i(TAG, "supportedType:" + codecInfo.getName() + ",MIME=" + types[j]);
                }
                if (types[j].equalsIgnoreCase(mimeType)) {
                    if (DEBUG) {
                        Log.i(TAG, "codec:" + codecInfo.getName() + ",MIME=" + types[j]);
                    }
                    final int format = selectColorFormat(codecInfo, mimeType);
                    if (format > 0) {
                        return codecInfo;
                    }
                }
            }
        }
        return null;
    }

    protected static final int selectColorFormat(final MediaCodecInfo codecInfo, final String mimeType) {
        if (DEBUG) {
            Log.i(TAG, "selectColorFormat: ");
        }
        int result = 0;
        final MediaCodecInfo.CodecCapabilities caps;
        try {
            // Priority is raised only around the capability query and set back to normal in
            // finally, even if the query throws.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            caps = codecInfo.getCapabilitiesForType(mimeType);
        } finally {
            Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        }
        if (DEBUG) {
            int n;
            if ((caps.colorFormats != null) && (caps.colorFormats.length > 0)) {
                n = caps.colorFormats.length;
            } else {
                n = 0;
            }
            if (DEBUG) {
                Log.i(TAG, "num of caps.colorFormats:" + n);
                for (int i = 0; i < caps.colorFormats.length; i++) {
                    Log.i(TAG, "  caps.colorFormats = " + i + "/" + caps.colorFormats[i]);
                }
            }
        }
        // Picks the first color format in the codec's list that is in recognizedFormats; 0 means
        // none matched, which selectVideoCodec treats as unusable.
        for (int i = 0; i < caps.colorFormats.length; i++) {
            final int colorFormat = caps.colorFormats[i];
            if (isRecognizedVideoFormat(colorFormat)) {
                if (result == 0) {
                    result = colorFormat;
                }
                break;
            }
        }
        if (result == 0) {
            Log.e(TAG, "couldn't find a good color format for " + codecInfo.getName() + " / " + mimeType);
        }
        if (DEBUG) {
            Log.i(TAG, "selectColorFormat: result = " + result);
        }
        return result;
    }

    private static final boolean isRecognizedVideoFormat(final int colorFormat) {
        if (DEBUG) {
            Log.i(TAG, "isRecognizedVideoFormat:colorFormat=" + colorFormat);
        }
        final int n = recognizedFormats != null ? recognizedFormats.length : 0;
        for (int i = 0; i < n; i++) {
            if (recognizedFormats[i] == colorFormat) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void signalEndOfInputStream() {
        if (DEBUG) {
            Log.d(TAG, "sending EOS to encoder");
        }
        // Surface input has no buffers to queue, so end of stream is signalled on the codec
        // itself, then mIsEOS is set.
        mMediaCodec.signalEndOfInputStream();    // signalEndOfInputStream is only avairable for video encoding with surface
        // and equivalent sending a empty buffer with BUFFER_FLAG_END_OF_STREAM flag.
        mIsEOS = true;
    }

    /**
     * アスペクト比を維持してプレビューする
     *
     * @param width  プレビュー幅
     * @param height プレビュー高さ
     */
    private void configureViewport(final float width, final float height) {
        if (DEBUG) {
            Log.i(TAG, "configureViewport:");
        }

        // View height over width; the viewport keeps this ratio inside the video frame.
        final float arenaRatio = height / width;

        int gw, gh;
        // If the full video width at the view's ratio fits in the video height, width is kept and
        // height shrinks; otherwise height is kept. For a 1280×720 video and a 1000×2000 view
        // (ratio 2), 2560 > 720 fails, so gh = 720, gw = 360.
        if (mVideoHeight > (int) (mVideoWidth * arenaRatio)) { //横向视频
            gw = mVideoWidth;
            gh = (int) (mVideoWidth * arenaRatio);
        } else { //竖向视频
            gh = mVideoHeight;
            gw = (int) (mVideoHeight / arenaRatio);
        }
        // Centres the viewport: for the example above x = (1280 − 360) / 2 = 460 and y = 0.
        final int x = (mVideoWidth - gw) / 2;
        final int y = (mVideoHeight - gh) / 2;

        if (true) {
            Log.d(TAG, "configureViewport w=" + mVideoWidth + " h=" + mVideoHeight);
            Log.d(TAG, " --> x=" + x + " y=" + y + " gw=" + gw + " gh=" + gh);
        }

        mViewportXoff = x;
        mViewportYoff = y;
        mViewportWidth = gw;
        mViewportHeight = gh;
        // Orthographic projection mapping view coordinates 0..width by 0..height onto clip space.
        Matrix.orthoM(mProjectionMatrix, 0, 0.0f, width, 0.0f, height, -1.0f, 1.0f);
    }

    //********************************************************************************
//********************************************************************************
    @Override
    public void makeCurrent() {
        if (mInputSurface != null) {
            // Does nothing until prepare has created the input surface.
            mInputSurface.makeCurrent();
        }
    }

    @Override
    public void setProjectionMatrix(final float[] src) {
        // Replaces the projection from configureViewport; src needs at least 16 elements or
        // arraycopy throws.
        System.arraycopy(src, 0, mProjectionMatrix, 0, mProjectionMatrix.length);
    }

    @Override
    public void setViewport() {
        // Uses the offsets and size from the last configureViewport; all zero until setViewSize
        // has run.
        GLES20.glViewport(mViewportXoff, mViewportYoff, mViewportWidth, mViewportHeight);
    }

    @Override
    public void swapBuffers() {
        // Frames drawn before prepare, or after prepare failed, are dropped.
        if (mMediaCodec != null) {
            frameAvailableSoon();
            if (mInputSurface != null) {
                // Each frame is stamped with System.nanoTime just before its buffers are swapped.
                mInputSurface.setPresentationTime(System.nanoTime());
                mInputSurface.swapBuffers();
            }
        }
    }


    @Override
    public void onEncodeEachFrame() {
        super.onEncodeEachFrame();
    }


    /**
     * 保存读取到的图片
     *
     * @param filename
     * @throws IOException
     */
    public void saveFrame(final String filename) throws IOException {
        // read the current frame with glReadPixels, flip it vertically and save it as PNG
        if (mFrameBuf == null) {
            // Allocated once at the video size on first use, then reused on every later call.
            mFrameBuf = IntBuffer.allocate(mVideoWidth * mVideoHeight);
        }
        mFrameBuf.rewind();
        final long t0 = System.currentTimeMillis();

        // Reads the frame from the current GL context starting at the bottom-left origin, RGBA
        // bytes packed four to an int.
        GLES20.glReadPixels(0, 0, mVideoWidth, mVideoHeight,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mFrameBuf);
        Log.i(TAG, "total time:" + (System.currentTimeMillis() - t0));
        mFrameBuf.rewind();
        final int[] pixels_buffer = mFrameBuf.array();
        int[] pixels_buffer_flip = new int[pixels_buffer.length];
        for (int y = 0; y < mVideoHeight; y++) {
            for (int x = 0; x < mVideoWidth; x++) {
                // GL rows run bottom to top and Bitmap rows top to bottom, so row y moves to row
                // height − 1 − y; with height 720, row 0 becomes row 719.
                pixels_buffer_flip[(mVideoHeight - 1 - y) * mVideoWidth + x] = pixels_buffer[y * mVideoWidth + x];
            }
        }
        Log.i(TAG, " 22 total time:" + (System.currentTimeMillis() - t0));
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(filename));
            final Bitmap bmp = Bitmap.createBitmap(mVideoWidth, mVideoHeight, Bitmap.Config.ARGB_8888);
            // ARGB_8888 stores pixels as RGBA bytes in memory, so the glReadPixels bytes copy over
            // without reordering.
            bmp.copyPixelsFromBuffer(IntBuffer.wrap(pixels_buffer_flip));
            bmp.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bmp.recycle();
        } finally {
            // The file stream is closed even if compression throws.
            if (bos != null) bos.close();
        }
    }


    public int getWidth() {
        return mVideoWidth;
    }

    public int getHeight() {
        return mVideoHeight;
    }
}
