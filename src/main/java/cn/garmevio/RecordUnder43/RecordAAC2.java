/*
 * Records the microphone into an AAC file. start opens an AudioRecord and an AAC-LC encoder (44.1
 * kHz, mono, 64 kbit/s) plus the output file, then runs encode on its own thread. encode feeds PCM
 * from the microphone into the encoder and writes each encoded frame with a 7-byte ADTS header in
 * front. stop clears the volatile m_running flag; encode then sends end of stream, drains the
 * encoder and releases the microphone, the encoder and the file, while stop waits for the thread.
 */
package cn.garmevio.RecordUnder43;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Records the microphone (44.1 kHz mono) into an AAC file (ADTS frames) at the path given, on a
 * thread of its own, from start until stop.
 */
public class RecordAAC2
{
	private static final int SAMPLE_RATE = 44100;
	private static final int BIT_RATE = 64000;

	private final String m_path;
	private volatile boolean m_running = false;
	private Thread m_thread;

	public RecordAAC2(String path)
	{
		m_path = path;
	}

	/** False when the microphone or the encoder can't be had. */
	public boolean start()
	{
		final AudioRecord record;
		final MediaCodec codec;
		final FileOutputStream out;
		// The buffer is at least 4096 bytes, even when the device minimum is smaller.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
		// These are declared outside the try so that the catch can release whatever was made
		// before the failure.
		AudioRecord heldRecord = null;
		MediaCodec heldCodec = null;
		try
		{
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			heldRecord = record;
			if(record.getState() != AudioRecord.STATE_INITIALIZED)
			{
				// Released here, because this early return never reaches the catch.
				record.release();
				return false;
			}
			MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", SAMPLE_RATE, 1);
			format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
			format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
			codec = MediaCodec.createEncoderByType("audio/mp4a-latm");
			heldCodec = codec;
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			out = new FileOutputStream(m_path);
			record.startRecording();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			if(heldCodec != null)
				heldCodec.release();
			if(heldRecord != null)
				heldRecord.release();
			return false;
		}
		// Set only after everything has opened, so encode starts with the flag on.
		m_running = true;
		final int size = bufferSize;
		m_thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				encode(record, codec, out, size);
			}
		}, "RecordAAC2");
		m_thread.start();
		return true;
	}

	private void encode(AudioRecord record, MediaCodec codec, FileOutputStream out, int bufferSize)
	{
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		byte[] pcm = new byte[bufferSize];
		long startNs = System.nanoTime();
		try
		{
			boolean eos = false;
			while(!eos)
			{
				int in = codec.dequeueInputBuffer(10000);
				if(in >= 0)
				{
					ByteBuffer buf = codec.getInputBuffer(in);
					buf.clear();
					// Once m_running is off, nothing more is read and n is 0, which leads to the
					// end-of-stream buffer below.
					int n = m_running ? record.read(pcm, 0, Math.min(pcm.length, buf.remaining())) : 0;
					// Timestamps are in microseconds since encode began.
					long pts = (System.nanoTime() - startNs) / 1000;
					if(n > 0)
					{
						buf.put(pcm, 0, n);
						codec.queueInputBuffer(in, 0, n, pts, 0);
					}
					else if(!m_running)
					{
						// An empty buffer flagged as end of stream; the encoder answers with an
						// output buffer carrying the same flag, and that ends the loop.
						codec.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					}
				}
				int outIndex;
				// Drains every output that is ready now without waiting (timeout 0), then goes
				// back to feeding input.
				while((outIndex = codec.dequeueOutputBuffer(info, 0)) >= 0)
				{
					// Codec-config buffers and empty ones are not written, so the file holds only
					// ADTS frames.
					if((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0)
					{
						ByteBuffer data = codec.getOutputBuffer(outIndex);
						// The length given to the header counts its own 7 bytes; for example, a
						// 193-byte payload makes a frame of 200.
						byte[] frame = new byte[info.size + 7];
						adtsHeader(frame, frame.length);
						data.position(info.offset);
						data.get(frame, 7, info.size);
						out.write(frame);
					}
					codec.releaseOutputBuffer(outIndex, false);
					if((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
					{
						eos = true;
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				record.stop();
			}
			catch(Exception e)
			{
			}
			record.release();
			codec.stop();
			codec.release();
			try
			{
				out.close();
			}
			catch(Exception e)
			{
			}
		}
	}

	/** ADTS header of an AAC LC frame, 44.1 kHz (index 4), mono. */
	private static void adtsHeader(byte[] frame, int length)
	{
		int profile = 2;
		int freqIdx = 4;
		int chanCfg = 1;
		frame[0] = (byte)0xFF;
		frame[1] = (byte)0xF9;
		frame[2] = (byte)(((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
		// The frame length is split over three bytes: bits 11–12 go here, bits 3–10 go into byte
		// 4, and bits 0–2 go to the top of byte 5. For 200 that puts 0, 25 and 0 in those places.
		frame[3] = (byte)(((chanCfg & 3) << 6) + (length >> 11));
		frame[4] = (byte)((length & 0x7FF) >> 3);
		frame[5] = (byte)(((length & 7) << 5) + 0x1F);
		frame[6] = (byte)0xFC;
	}

	/** Ends the recording; the file is whole once the thread has written the last frame. */
	public void stop()
	{
		m_running = false;
		if(m_thread != null)
		{
			try
			{
				// Waits at most two seconds; if encode is still running then, stop returns anyway
				// and the file may not be finished yet.
				m_thread.join(2000);
			}
			catch(InterruptedException e)
			{
			}
			// Cleared so that a second stop does not join again.
			m_thread = null;
		}
	}

	public void ClearAll()
	{
		stop();
	}
}
