/*
 * Chooses which of two video paths feeds an OnControlListener: RGB frames drawn by the camera
 * renderer, or encoded packets drained from its video encoder. Each switch method queues a
 * runnable through the view's queueEvent that sets the renderer and encoder flags and attaches or
 * detaches the two callback objects, while mCurrentType changes at once on the caller's thread.
 * Auto mode counts 30 frames on each path: when the encoder count is reached the Handler moves the
 * flags to the drawn-frame path, and when the drawn-frame count is reached it keeps the faster
 * path and reports it through onSwitchAuto. Encoder packets also pass through parseH264, which
 * caches a header packet so later packets can be decoded against it.
 */
package cn.garmevio.live.control;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.garmevio.camera.widget.CameraGLSurfaceView;
import cn.garmevio.camera.widget.CameraRecordRenderer;
import cn.garmevio.utils.encoder.MediaEncoder;
import cn.garmevio.video.PocoVideo;

/**
 * 数据流的切换控制（mOnDrainListener：H.264数据回调；mOnDrawFrameListener：OPENGL数据回调）
 */
public class GlViewFrameControl {
    /**
     * Set by switchAuto and cleared once the drawn-frame timing completes; while true, drawn
     * frames are converted to YUV and encoder packets go to parseH264 instead of being forwarded
     * to the listener.
     */
    boolean isTest = false;
    /**
     * Frames seen on each path during the current timing run; reset by switchAuto and again after
     * the comparison.
     */
    int mTestCountOPENGL = 0;
    int mTestCountFFMPEG = 0;
    /**
     * Each time field first holds the wall-clock start taken at that path's first frame, then is
     * replaced by the elapsed milliseconds when its count reaches mTestGoalCount; for example a
     * start of 5000 and a 30th frame at 5600 leave 600.
     */
    long mTestTimeOPENGL = 0L;
    long mTestTimeFFMPEG = 0L;
    int mTestGoalCount = 30;

    CameraGLSurfaceView mCameraView;
    OnControlListener mOnControlListener;

    /**
     * Guards PocoVideo.initffmpeg so it runs once per instance, on the first switch to FFMPEG or auto.
     */
    boolean isInitFFMPEG = true;
    private boolean isInitH264 = true;
    private byte[] mFrame0x67Data;
    private int mFrame0x67DataLen;
    private byte[] mFrameData;
    private int mFrameDataLen;
    private int mFrameCount;

    /**
     * 0 after close, otherwise the FrameInfo type chosen by the last switch; it is set before the
     * queued renderer change has run.
     */
    int mCurrentType;
    /**
     * Size passed to PocoVideo.initffmpeg; the frame callbacks use the width and height they
     * receive instead.
     */
    int w;
    int h;

    public GlViewFrameControl(CameraGLSurfaceView glview, int w, int h) {
        init(glview);
        this.w = w;
        this.h = h;
    }

    private void init(CameraGLSurfaceView glview) {
        this.mCameraView = glview;
    }

    /**
     * 切换为OPGL
     */
    public void switchOPGL() {
        // Turns the drawn-frame flag on and the encoder flag off, and detaches the drain listener
        // so only RGB frames reach the listener.
        mCameraView.queueEvent(new Runnable() {
            public void run() {
                mCameraView.getRenderer().isAvLiveOPGL(true);
                mCameraView.getRenderer().getMediaVideoEncoder().isAvLiveFFMPEG(false);
                mCameraView.getRenderer().setOnDrawFrameListener(mOnDrawFrameListener);
                mCameraView.getRenderer().getMediaVideoEncoder().setOnDrainListener(null);
            }
        });
        mCurrentType = FrameInfo.FRAME_TYPE_OPGL;
    }

    /**
     * 切换为FFMPEG
     */
    public void switchFFMPEG() {
        // The isInitFFMPEG guard is shared with switchAuto, so whichever of the two runs first
        // initialises FFMPEG with w and h.
        if (isInitFFMPEG) {
            PocoVideo.initffmpeg(w, h);//初始化FFMPEG（仅第一次）
            isInitFFMPEG = false;
        }
        mCameraView.queueEvent(new Runnable() {
            public void run() {
                mCameraView.getRenderer().isAvLiveOPGL(false);
                mCameraView.getRenderer().getMediaVideoEncoder().isAvLiveFFMPEG(true);
                mCameraView.getRenderer().setOnDrawFrameListener(mOnDrawFrameListener);
                mCameraView.getRenderer().getMediaVideoEncoder().setOnDrainListener(mOnDrainListener);
            }
        });
        mCurrentType = FrameInfo.FRAME_TYPE_FFMPEG;
    }

    /**
     * These codes travel in Message.arg1, not what, and are read by the switch in mHandler.
     */
    final private int MESSAGE_FFMPEG_TEST_COMPLETE = 0;
    final private int MESSAGE_OPGL_TEST_COMPLETE = 1;
    /**
     * Created with no explicit Looper, so it handles messages on the looper of the thread that
     * constructs this object; the frame callbacks send to it when a timing count completes.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case MESSAGE_FFMPEG_TEST_COMPLETE:
                    // First stage of auto mode: once encoder packets are timed, the flags move to
                    // the drawn-frame path so RGB frames can be timed next; the listeners set by
                    // switchAuto stay attached.
                    mCameraView.queueEvent(new Runnable() {
                        public void run() {
                            mCameraView.getRenderer().isAvLiveOPGL(true);
                            mCameraView.getRenderer().getMediaVideoEncoder().isAvLiveFFMPEG(false);
                        }
                    });
                    break;
                case MESSAGE_OPGL_TEST_COMPLETE:
                    Log.d("dd" , "mTestTimeOPENGL=" +  mTestTimeOPENGL + "--" + "mTestTimeFFMPEG==" + mTestTimeFFMPEG);
                    // Ties go to FFMPEG: for example 600 ms on each path fails the strict
                    // comparison and takes switchFFMPEG.
                    if (mTestTimeOPENGL < mTestTimeFFMPEG) {
                        switchOPGL();
                    } else {
                        switchFFMPEG();
                    }
                    // The switch call above has already set mCurrentType, so onSwitchAuto reports
                    // the chosen type; clearing isTest returns both callbacks to forwarding
                    // frames.
                    isTest = false;
                    mTestCountOPENGL = 0;
                    mTestCountFFMPEG = 0;
                    mTestTimeOPENGL = 0L;
                    mTestTimeFFMPEG = 0L;
                    if (mOnControlListener != null) {
                        mOnControlListener.onSwitchAuto(mCurrentType);
                    }
                    break;
            }
        }
    };

    /**
     * 切换为自动：先测试两种数据流的耗时，再选用较快的一种
     */
    public void switchAuto() {
        if (isInitFFMPEG) {
            PocoVideo.initffmpeg(w, h);//初始化FFMPEG（仅第一次）
            isInitFFMPEG = false;
        }
        // The counter reset and isTest are set inside the queued runnable, so counting starts only
        // when the view runs this event, together with the flag changes.
        mCameraView.queueEvent(new Runnable() {
            public void run() {
                mCameraView.getRenderer().isAvLiveOPGL(false);
                mCameraView.getRenderer().getMediaVideoEncoder().isAvLiveFFMPEG(true);
                mCameraView.getRenderer().setOnDrawFrameListener(mOnDrawFrameListener);
                mCameraView.getRenderer().getMediaVideoEncoder().setOnDrainListener(mOnDrainListener);
                mTestCountOPENGL = 0;
                mTestCountFFMPEG = 0;
                mTestTimeOPENGL = 0L;
                mTestTimeFFMPEG = 0L;
                isTest = true;
            }
        });
    }

    /**
     * 关闭数据流
     * 调用Renderer.isAvLiveOPGL和MediaVideoEncoder.isAvLiveFFMPEG关闭两个数据的接口
     */
    public void close() {
        // Only the flags are cleared; both listeners remain attached, unlike relase, which also
        // detaches them.
        mCameraView.queueEvent(new Runnable() {
            public void run() {

                mCameraView.getRenderer().isAvLiveOPGL(false);
                mCameraView.getRenderer().getMediaVideoEncoder().isAvLiveFFMPEG(false);
            }
        });
        mCurrentType = 0;
    }

    public void setOnControlListener(OnControlListener onControlListener) {
        this.mOnControlListener = onControlListener;
    }

    /**
     * 释放
     */
    public void relase() {
        // Leaves mCurrentType and the FFMPEG initialisation guard unchanged.
        mCameraView.queueEvent(new Runnable() {
            public void run() {
                mCameraView.getRenderer().isAvLiveOPGL(false);
                mCameraView.getRenderer().getMediaVideoEncoder().isAvLiveFFMPEG(false);
                mCameraView.getRenderer().getMediaVideoEncoder().setOnDrainListener(null);
                mCameraView.getRenderer().setOnDrawFrameListener(null);
            }
        });
    }

    /**
     * OPENGL数据回调
     */
    CameraRecordRenderer.OnDrawFrameListener mOnDrawFrameListener = new CameraRecordRenderer.OnDrawFrameListener() {
        @Override
        public void onDrawFrame(int[] rgb, int width, int height) {
            Log.d("onDrawFrame", width + " " + height);
            // Null or empty pixel arrays are dropped without counting toward a timing run.
            if(rgb != null && rgb.length > 0) {
                if (isTest) {
                    // One and a half bytes per pixel, e.g. 640x480 gives 460800 bytes; during a
                    // timing run the conversion is only measured, never forwarded.
                    byte[] yuv = new byte[width * height * 3 / 2];
                    PocoVideo.rgbtoyuv(rgb, yuv, width, height);//RGB转YUV
                    if (mTestCountOPENGL == 0) {
                        mTestTimeOPENGL = System.currentTimeMillis();
                    }
                    mTestCountOPENGL++;
                    // Equality means the message is sent once; later frames keep raising the
                    // counter until the Handler resets it.
                    if (mTestCountOPENGL == mTestGoalCount) {
                        mTestTimeOPENGL = System.currentTimeMillis() - mTestTimeOPENGL;
                        Message msgMessage = new Message();
                        msgMessage.arg1 = MESSAGE_OPGL_TEST_COMPLETE;
                        mHandler.sendMessage(msgMessage);
                    }
                } else {
                    // Outside a timing run each frame is wrapped with the OPGL type and its rgb
                    // array, and the listener's handling time is logged.
                    FrameInfo frameInfo = new FrameInfo();
                    frameInfo.frameType = FrameInfo.FRAME_TYPE_OPGL;
                    frameInfo.rgb = rgb;
                    if (mOnControlListener != null) {
                        long time1 = System.currentTimeMillis();
                        mOnControlListener.onFrame(frameInfo, width, height);
                        Log.d("dd", "Control--onDrawFrame耗时采集==" + (System.currentTimeMillis() - time1));
                    }
                }
                Log.d("mOnDrawFrameListener", "width= " + width + " height= " + height);
            }
        }
    };

    /**
     * H.264数据回调
     */
    MediaEncoder.OnDrainListener mOnDrainListener = new MediaEncoder.OnDrainListener() {
        @Override
        public void onDrain(byte[] data, int size, int width, int height) {
            Log.d("onDrain", width + " " + height);
            if (data != null && size > 0) {
                // Packets whose fifth byte is 0x67 go to parseH264 in every mode so the cached
                // header stays current, and they are never forwarded to the listener.
                if(data[4] == 0x67) {
                    parseH264(data, size, width, height);
                } else {
                    if (isTest) {
                        // During a timing run other packets are decoded so the measured time
                        // includes decoding, and they are not passed to the listener.
                        parseH264(data, size, width, height);
                        if (mTestCountFFMPEG == 0) {
                            mTestTimeFFMPEG = System.currentTimeMillis();
                        }
                        mTestCountFFMPEG++;
                        if (mTestCountFFMPEG == mTestGoalCount) {
                            mTestTimeFFMPEG = System.currentTimeMillis() - mTestTimeFFMPEG;
                            Message msgMessage = new Message();
                            msgMessage.arg1 = MESSAGE_FFMPEG_TEST_COMPLETE;
                            mHandler.sendMessage(msgMessage);
                        }
                    } else {
                        // Outside a timing run the raw packet and its byte count are forwarded as
                        // an FFMPEG FrameInfo.
                        FrameInfo frameInfo = new FrameInfo();
                        frameInfo.frameType = FrameInfo.FRAME_TYPE_FFMPEG;
                        frameInfo.data = data;
                        frameInfo.size = size;
                        if (mOnControlListener != null) {
                            mOnControlListener.onFrame(frameInfo, width, height);
                        }
                    }
                }
            }


        }
    };

    /**
     * 解码H264为YUV
     *
     * @param data   H264数据
     * @param size   数据长度
     * @param width  宽
     * @param height 高
     * @return YUV数据
     */

    public byte[] parseH264(byte[] data, int size, int width, int height) {
        // The returned buffer stays zero-filled unless a decode call writes to it, as for a 0x67
        // packet.
        byte[] yuv = new byte[width * height * 3 / 2];
        // Keeps the latest 0x67 packet and its length; a 0x65 packet that arrives before any such
        // packet falls through to the last branch.
        if (data[4] == 0x67) {
            Log.d("dd", " native data[4] == 0x67----------------------");
            mFrame0x67Data = null;
            mFrame0x67Data = new byte[size];
            mFrame0x67Data = data;
            mFrame0x67DataLen = size;
            isInitH264 = false;
        } else if (data[4] == 0x65 && mFrame0x67Data != null) {
            PocoVideo.decodeIframe(mFrame0x67Data, mFrame0x67DataLen, data, size, yuv, width, height, -1);
        } else {
            // Other packets are appended to mFrameData only when that buffer exists, starting at
            // mFrameDataLen; the buffer must have room for the total or arraycopy throws, and the
            // whole buffer plus the count minus one goes to pkttoyuv1.
            if (mFrameData != null) {
                mFrameCount++;
                System.arraycopy(data, 0, mFrameData, mFrameDataLen, size);
                mFrameDataLen += size;

                long time1 = System.currentTimeMillis();
                PocoVideo.pkttoyuv1(mFrameData, mFrameDataLen, yuv, width, height, mFrameCount - 1);
                Log.d("dd", "nativeP帧或B帧 pkttoyuv耗时采集===" + (System.currentTimeMillis() - time1));
            }
        }
        return yuv;


    }

    /**
     * onFrame receives frames outside timing runs; onSwitchAuto receives the chosen FrameInfo type
     * after auto mode finishes.
     */
    public interface OnControlListener {
        void onFrame(FrameInfo frameInfo, int width, int height);

        void onSwitchAuto(int type);
    }

    /**
     * frameType says which fields are set: rgb for FRAME_TYPE_OPGL, data and size for
     * FRAME_TYPE_FFMPEG; the others stay null or 0.
     */
    public class FrameInfo {
        public static final int FRAME_TYPE_OPGL = 0x01;
        public static final int FRAME_TYPE_FFMPEG = 0x02;
        public int frameType;
        public int[] rgb;
        public byte[] data;
        public int size;
    }

}
