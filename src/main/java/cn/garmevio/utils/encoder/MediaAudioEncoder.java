/*
 * Records the microphone as 16-bit mono PCM at 44.1 kHz on its own thread and feeds each read
 * buffer to the inherited encode with a time stamp from getPTSUs. prepare sets up and starts the
 * AAC codec; startRecording then starts the capture thread. The read loop runs while capture is on
 * and no stop or end of stream is set, so the thread ends through those flags.
 */
package cn.garmevio.utils.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The sound of a recording: the microphone (44.1 kHz mono) read on its own thread and encoded to
 * AAC for the muxer.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String TAG = MediaAudioEncoder.class.getName();
    private static final String MIME_TYPE = "audio/mp4a-latm";
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    /**
     * One read is 1024 samples, 2048 bytes at 2 bytes per mono sample.
     */
    private static final int SAMPLES_PER_FRAME = 1024;

    private Thread mAudioThread;

    public MediaAudioEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    protected void prepare() throws IOException {
        // Resets the state, so a prepared encoder has no track yet and the muxer counts as not
        // started.
        mTrackIndex = -1;
        mMuxerStarted = mIsEOS = false;
        final MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        // The listener is told only after the codec has started.
        if (mListener != null) {
            mListener.onPrepared(this);
        }
    }

    @Override
    void startRecording() {
        super.startRecording();
        // Only one capture thread, even if startRecording runs again while it exists.
        if (mAudioThread == null) {
            mAudioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    record();
                }
            }, "AudioThread");
            mAudioThread.start();
        }
    }

    @Override
    protected void release() {
        // Only drops the reference; the thread ends through its loop conditions, not here.
        mAudioThread = null;
        super.release();
    }

    private void record() {
        final int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // At least 1024 * 2 * 4 = 8192 bytes (four reads), or the platform minimum if that is
        // larger.
        final int bufferSize = Math.max(minBufferSize, SAMPLES_PER_FRAME * 2 * 4);
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // If the microphone cannot be opened, nothing is encoded, and the outer finally still
            // releases it.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                return;
            }
            // AudioRecord.read into a ByteBuffer needs a direct buffer, sized here for one read.
            final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
            audioRecord.startRecording();
            try {
                while (mIsCapturing && !mRequestStop && !mIsEOS) {
                    buf.clear();
                    // read fills the buffer without moving its position, so position and then flip
                    // make it hold exactly readBytes bytes for encode.
                    final int readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME * 2);
                    if (readBytes > 0) {
                        buf.position(readBytes);
                        buf.flip();
                        encode(buf, readBytes, getPTSUs());
                        frameAvailableSoon();
                    }
                }
                frameAvailableSoon();
            } finally {
                // The inner finally stops the microphone even if encode throws; the outer one
                // always releases it.
                audioRecord.stop();
            }
        } catch (final Exception e) {
            Log.e(TAG, "AudioThread#run", e);
        } finally {
            if (audioRecord != null) audioRecord.release();
        }
    }
}
