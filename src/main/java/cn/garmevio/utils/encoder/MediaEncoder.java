/*
 * Runs one MediaCodec encoder track on its own thread and feeds its output into a shared
 * MediaMuxerWrapper. The constructor registers with the wrapper, starts the thread and blocks
 * until run() has reset its flags. Producers call frameAvailableSoon to add a pending-drain
 * request under mSync, and the loop in run() serves one request per pass or waits on mSync.
 * drain() pulls encoded buffers, adds the track on the first format change, waits for the shared
 * muxer to start, and writes each sample with a non-decreasing timestamp from getPTSUs. A stop
 * request makes the loop drain, queue end of stream, drain again, and release the codec and the
 * muxer.
 */
package cn.garmevio.utils.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * One track of a recording (video or audio): a MediaCodec encoder drained on its own thread into
 * the MediaMuxerWrapper. While isAvLiveFFMPEG(true), every encoded buffer is also handed to the
 * OnDrainListener (the video chat sends it on).
 */
public abstract class MediaEncoder implements Runnable {
    private static final String TAG = MediaEncoder.class.getName();
    /**
     * Timeout of 10 ms for each dequeue of an input or output buffer.
     */
    protected static final int TIMEOUT_USEC = 10000;

    public interface MediaEncoderListener {
        public void onPrepared(MediaEncoder encoder);
        public void onStarted(MediaEncoder encoder);
        public void onResumed(MediaEncoder encoder);
        public void onPaused(MediaEncoder encoder);
        public void onStopped(MediaEncoder encoder);
        public void onReleased(MediaEncoder encoder);
    }

    public interface OnDrainListener {
        public void onDrain(byte[] data, int size, int width, int height);
    }

    protected final Object mSync = new Object();
    /**
     * Set by startRecording and cleared by release, by an end-of-stream output buffer in drain,
     * and when run() exits; the drain loop and encode both stop working once it is false.
     */
    protected volatile boolean mIsCapturing;
    /**
     * Count of drain requests not yet served, guarded by mSync; each frameAvailableSoon adds one
     * and each loop pass in run() takes one.
     */
    private int mRequestDrain;
    protected volatile boolean mRequestStop;
    /**
     * Set once an end-of-stream input buffer is queued; after that drain no longer gives up after
     * repeated empty polls and keeps polling for the end-of-stream output.
     */
    protected boolean mIsEOS;
    /**
     * True once this encoder has added its track and called muxer.start; release uses it to call
     * muxer.stop at most once for this encoder.
     */
    protected boolean mMuxerStarted;
    protected int mTrackIndex;
    protected MediaCodec mMediaCodec;
    protected final WeakReference<MediaMuxerWrapper> mWeakMuxer;
    protected final MediaEncoderListener mListener;
    /**
     * Reused for every dequeueOutputBuffer call and set to null in release.
     */
    private MediaCodec.BufferInfo mBufferInfo;
    private OnDrainListener mOnDrainListener;
    private boolean mAvLiveFFMPEG = false;
    /**
     * Timestamp of the last sample written to the muxer; getPTSUs never returns less than this.
     */
    private long prevOutputPTSUs = 0;
    /**
     * Passed to OnDrainListener as ints, so fractions are dropped (for example 720.9 becomes 720).
     */
    protected float mViewWidth, mViewHeight;

    public MediaEncoder(final MediaMuxerWrapper muxer, final MediaEncoderListener listener) {
        if (muxer == null) throw new NullPointerException("MediaMuxerWrapper is null");
        // Held weakly; if the wrapper has been collected, drain returns at once and release skips
        // stopping it.
        mWeakMuxer = new WeakReference<MediaMuxerWrapper>(muxer);
        // addEncoder throws IllegalArgumentException for a second encoder of the same kind or an
        // unsupported subclass, before any thread is started.
        muxer.addEncoder(this);
        mListener = listener;
        // The wait releases mSync until run() calls notify, so the caller continues only after the
        // thread has reset mRequestStop and mRequestDrain; an interrupt is swallowed and the
        // constructor simply returns.
        synchronized (mSync) {
            mBufferInfo = new MediaCodec.BufferInfo();
            new Thread(this, getClass().getSimpleName()).start();
            try {
                mSync.wait();
            } catch (final InterruptedException e) {
            }
        }
    }

    public void setOnDrainListener(OnDrainListener listener) {
        mOnDrainListener = listener;
    }

    public void isAvLiveFFMPEG(boolean value) {
        mAvLiveFFMPEG = value;
    }

    public void setViewSize(final float width, final float height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    /**
     * Asks the drain thread to take what the encoder has made.
     */
    public boolean frameAvailableSoon() {
        // Returns false without queuing anything while not capturing or once a stop is requested.
        // Each true return adds one request, so three quick calls give three drain passes.
        synchronized (mSync) {
            if (!mIsCapturing || mRequestStop) {
                return false;
            }
            mRequestDrain++;
            mSync.notifyAll();
        }
        return true;
    }

    /**
     * Empty hook that subclasses can override.
     */
    public void onEncodeEachFrame() {
    }

    @Override
    public void run() {
        // Resets the request state under the lock, then notify wakes the constructor blocked on
        // mSync.
        synchronized (mSync) {
            mRequestStop = false;
            mRequestDrain = 0;
            mSync.notify();
        }
        boolean localRequestStop;
        boolean localRequestDrain;
        while (true) {
            // Both flags are read, and one drain request consumed, in one locked step so a request
            // from frameAvailableSoon is counted exactly once.
            synchronized (mSync) {
                localRequestStop = mRequestStop;
                localRequestDrain = (mRequestDrain > 0);
                if (localRequestDrain) mRequestDrain--;
            }
            // A stop takes priority over pending drains: the first drain flushes ready output,
            // signalEndOfInputStream queues an empty end-of-stream buffer, the second drain (now
            // with mIsEOS set) polls until the end-of-stream output arrives or capturing ends,
            // then the codec and muxer are released.
            if (localRequestStop) {
                drain();
                signalEndOfInputStream();
                drain();
                release();
                break;
            }
            if (localRequestDrain) {
                drain();
            } else {
                synchronized (mSync) {
                    try {
                        // The flags are checked again under the lock so a request made between the
                        // snapshot above and this wait is not missed.
                        if (!mRequestStop && mRequestDrain <= 0) mSync.wait();
                    } catch (final InterruptedException e) {
                        // An interrupt leaves the loop directly, without the drain and release
                        // steps of the stop path.
                        break;
                    }
                }
            }
        }
        // Marks the encoder stopped so later frameAvailableSoon and stopRecording calls return
        // early.
        synchronized (mSync) {
            mRequestStop = true;
            mIsCapturing = false;
        }
    }

    /**
     * Subclasses create and configure mMediaCodec here; MediaMuxerWrapper.prepare calls it for
     * each registered encoder.
     */
    protected abstract void prepare() throws IOException;

    void startRecording() {
        // Clears any earlier stop request and wakes the thread; the listener is called after the
        // lock is released.
        synchronized (mSync) {
            mIsCapturing = true;
            mRequestStop = false;
            mSync.notifyAll();
        }
        if (mListener != null) mListener.onStarted(this);
    }

    void stopRecording() {
        synchronized (mSync) {
            // A second call, or a call while not capturing, returns without notifying the
            // listener, so onStopped fires only for the call that sets the request.
            if (!mIsCapturing || mRequestStop) {
                return;
            }
            mRequestStop = true;
            mSync.notifyAll();
        }
        if (mListener != null) mListener.onStopped(this);
    }

    /**
     * Called on the encoder thread at the end of the stop sequence. Codec errors are logged and
     * the codec is dropped either way; the wrapper's stop is called only if this encoder added a
     * track, which lets the wrapper stop the file once its start count falls to zero.
     */
    protected void release() {
        mIsCapturing = false;
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
                mMediaCodec.release();
            } catch (final Exception e) {
                Log.e(TAG, "failed releasing MediaCodec", e);
            }
            mMediaCodec = null;
        }
        if (mMuxerStarted) {
            final MediaMuxerWrapper muxer = mWeakMuxer.get();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (final Exception e) {
                    Log.e(TAG, "failed stopping muxer", e);
                }
            }
            mMuxerStarted = false;
        }
        mBufferInfo = null;
        if (mListener != null) {
            try {
                mListener.onReleased(this);
            } catch (final Exception e) {
                Log.e(TAG, "failed onReleased", e);
            }
        }
    }

    protected void signalEndOfInputStream() {
        // A length of 0 makes encode queue an empty buffer flagged end of stream, stamped with the
        // current time.
        encode(null, 0, getPTSUs());
    }

    /**
     * Feeds raw data (the audio track) to the encoder; a null buffer ends the stream.
     */
    protected void encode(final ByteBuffer buffer, final int length, final long presentationTimeUs) {
        // Does nothing when not capturing or when there is no codec; if no input buffer frees up
        // within 10 ms the data is dropped.
        if (!mIsCapturing || mMediaCodec == null) return;
        final int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (inputBufferIndex >= 0) {
            final ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
            inputBuffer.clear();
            if (buffer != null) {
                inputBuffer.put(buffer);
            }
            // Any length of zero or less ends the stream and queues no data, even when a buffer
            // was copied in above.
            if (length <= 0) {
                mIsEOS = true;
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            } else {
                mMediaCodec.queueInputBuffer(inputBufferIndex, 0, length, presentationTimeUs, 0);
            }
        }
    }

    /**
     * Takes the encoded buffers: the first output format adds the track (the muxer starts once all
     * tracks are in); each buffer goes to the muxer and, in live mode, to the OnDrainListener.
     */
    protected void drain() {
        if (mMediaCodec == null) return;
        final MediaMuxerWrapper muxer = mWeakMuxer.get();
        if (muxer == null) {
            return;
        }
        // Counts consecutive empty polls; before end of stream the sixth one (about 60 ms of 10 ms
        // timeouts) ends this drain, and each non-empty buffer resets it.
        int count = 0;
        while (mIsCapturing) {
            final int encoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!mIsEOS && ++count > 5) break;
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // A second format change for the same encoder throws, since its track was already
                // added.
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                final MediaFormat format = mMediaCodec.getOutputFormat();
                mTrackIndex = muxer.addTrack(format);
                mMuxerStarted = true;
                // start returns false until every registered encoder has called it; this thread
                // then waits on the wrapper's monitor in 100 ms steps until isStarted is true,
                // woken early by notifyAll in start. An interrupt ends the wait.
                if (!muxer.start()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted()) {
                            try {
                                muxer.wait(100);
                            } catch (final InterruptedException e) {
                                break;
                            }
                        }
                    }
                }
            } else if (encoderStatus >= 0) {
                final ByteBuffer encodedData = mMediaCodec.getOutputBuffer(encoderStatus);
                // Codec-config buffers get size 0, so they are neither passed to the listener nor
                // written; MediaMuxer takes that data from the track's MediaFormat.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && encodedData != null) {
                    count = 0;
                    if (mAvLiveFFMPEG && mOnDrainListener != null) {
                        // Copies size bytes starting at offset, then restores the position so
                        // writeSampleData reads the same bytes.
                        byte[] data = new byte[mBufferInfo.size];
                        encodedData.position(mBufferInfo.offset);
                        encodedData.get(data);
                        encodedData.position(mBufferInfo.offset);
                        mOnDrainListener.onDrain(data, data.length, (int) mViewWidth, (int) mViewHeight);
                    }
                    if (mMuxerStarted) {
                        // The codec's timestamp is replaced by the wall clock in microseconds,
                        // clamped to the previous sample so the muxer sees non-decreasing times.
                        mBufferInfo.presentationTimeUs = getPTSUs();
                        muxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                        prevOutputPTSUs = mBufferInfo.presentationTimeUs;
                    }
                }
                // Every dequeued buffer, including config and empty ones, goes back to the codec
                // so it can reuse it.
                mMediaCodec.releaseOutputBuffer(encoderStatus, false);
                // The end-of-stream output ends capturing and this drain.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    mIsCapturing = false;
                    break;
                }
            }
        }
    }

    /**
     * Presentation time that never goes back (the muxer refuses earlier times).
     */
    protected long getPTSUs() {
        // Example: nanoTime 5,000,123,456 gives 5,000,123 µs; if the previous sample was at
        // 5,000,200 µs, 5,000,200 is returned.
        long result = System.nanoTime() / 1000L;
        if (result < prevOutputPTSUs) result = prevOutputPTSUs;
        return result;
    }
}
