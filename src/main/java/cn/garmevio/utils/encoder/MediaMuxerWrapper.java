/*
 * Wraps one MediaMuxer writing an MPEG-4 file and the video and audio encoders that feed it.
 * Encoders register through addEncoder from their constructors, which fixes mEncoderCount. Each
 * encoder's drain thread then calls addTrack and start, and the muxer starts only when the start
 * count reaches that number, waking waiting threads through notifyAll. stop lowers the same count
 * and stops and releases the muxer when it reaches zero. prepare, startRecording and stopRecording
 * forward to the registered encoders.
 */
package cn.garmevio.utils.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * An mp4 file being recorded (dir/fileName) from one video and at most one audio encoder; the file
 * is written once every encoder has added its track.
 */
public class MediaMuxerWrapper {
    private final String mOutputPath;
    private final MediaMuxer mMediaMuxer;
    /**
     * mStatredCount counts start calls minus stop calls; samples are written only while it is
     * positive.
     */
    private int mEncoderCount, mStatredCount;
    private boolean mIsStarted;
    private boolean mIsPrepared;
    private MediaEncoder mVideoEncoder, mAudioEncoder;

    public MediaMuxerWrapper(String dir, String fileName) throws IOException {
        // The result of mkdirs is not checked; the MediaMuxer constructor throws IOException when
        // the file cannot be opened for writing.
        new File(dir).mkdirs();
        mOutputPath = new File(dir, fileName).getAbsolutePath();
        mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public MediaEncoder getVideoEncoder() {
        return mVideoEncoder;
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public void setPrepared(boolean prepared) {
        mIsPrepared = prepared;
    }

    public void prepare() throws IOException {
        // Video is prepared before audio; mIsPrepared becomes true only if neither throws.
        if (mVideoEncoder != null) mVideoEncoder.prepare();
        if (mAudioEncoder != null) mAudioEncoder.prepare();
        mIsPrepared = true;
    }

    public void setViewSize(int width, int height) {
        if (mVideoEncoder != null) mVideoEncoder.setViewSize(width, height);
    }

    public void startRecording() {
        if (mVideoEncoder != null) mVideoEncoder.startRecording();
        if (mAudioEncoder != null) mAudioEncoder.startRecording();
    }

    public void stopRecording() {
        // Each reference is cleared right after its stop request, so isRecording is false at once
        // while the encoder threads are still finishing their stop sequence.
        if (mVideoEncoder != null) mVideoEncoder.stopRecording();
        mVideoEncoder = null;
        if (mAudioEncoder != null) mAudioEncoder.stopRecording();
        mAudioEncoder = null;
    }

    /**
     * Synchronized so encoder threads waiting in drain see the value set by start.
     */
    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    public boolean isRecording() {
        return mVideoEncoder != null || mAudioEncoder != null;
    }

    void addEncoder(final MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            if (mVideoEncoder != null) throw new IllegalArgumentException("Video encoder already added.");
            mVideoEncoder = encoder;
        } else if (encoder instanceof MediaAudioEncoder) {
            if (mAudioEncoder != null) throw new IllegalArgumentException("Audio encoder already added.");
            mAudioEncoder = encoder;
        } else {
            throw new IllegalArgumentException("unsupported encoder");
        }
        // Recomputed from the two references, so the result is 1 or 2.
        mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);
    }

    /**
     * Starts writing once every encoder has come; true when it has.
     */
    synchronized boolean start() {
        // Example: with video and audio registered, the first call makes the count 1 of 2 and
        // returns false; the second makes it 2, starts the muxer, wakes waiters and returns true.
        mStatredCount++;
        if ((mEncoderCount > 0) && (mStatredCount == mEncoderCount)) {
            mMediaMuxer.start();
            mIsStarted = true;
            notifyAll();
        }
        return mIsStarted;
    }

    synchronized void stop() {
        mStatredCount--;
        // The muxer is stopped only if it started, but it is released either way once the count
        // reaches zero or below.
        if ((mEncoderCount > 0) && (mStatredCount <= 0)) {
            if (mIsStarted) mMediaMuxer.stop();
            mMediaMuxer.release();
            mIsStarted = false;
        }
    }

    synchronized int addTrack(final MediaFormat format) {
        // Tracks can only be added before the muxer starts, which MediaMuxer itself also requires.
        if (mIsStarted) throw new IllegalStateException("muxer already started");
        return mMediaMuxer.addTrack(format);
    }

    synchronized void writeSampleData(final int trackIndex, final ByteBuffer byteBuf, final MediaCodec.BufferInfo bufferInfo) {
        // Samples arriving while the start count is not positive are dropped.
        if (mStatredCount > 0) mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
    }
}
