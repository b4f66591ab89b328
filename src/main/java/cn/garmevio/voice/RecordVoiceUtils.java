package cn.garmevio.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Whether the microphone can be recorded from (permission given, not held by another app).
 */
public class RecordVoiceUtils
{
	private static final int SAMPLE_RATE = 44100;

	/**
	 * Starts a short recording and reads from it; false when the recorder can't start or reads
	 * nothing.
	 */
	public static boolean isRecordVoiceEnable()
	{
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if(bufferSize <= 0)
		{
			bufferSize = 4096;
		}
		AudioRecord record = null;
		try
		{
			record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			if(record.getState() != AudioRecord.STATE_INITIALIZED)
			{
				return false;
			}
			record.startRecording();
			if(record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING)
			{
				return false;
			}
			byte[] buf = new byte[bufferSize];
			return record.read(buf, 0, buf.length) > 0;
		}
		catch(Exception e)
		{
			return false;
		}
		finally
		{
			if(record != null)
			{
				try
				{
					record.stop();
				}
				catch(Exception e)
				{
				}
				record.release();
			}
		}
	}
}
