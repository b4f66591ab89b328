package cn.garmevio.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

/**
 * The app's short sounds (one at a time) and the vibration.
 */
public class BeepAndVibratesUtils
{
	protected static final long VIBRATE_DURATION = 200L;
	protected static MediaPlayer sPlayer;

	/**
	 * Plays a raw sound, once or looping until releaseResource. A sound still playing is stopped
	 * first. Nothing plays while the ringer is silent or on vibrate, or for the id 0 (no such
	 * sound).
	 */
	public static synchronized void playBeepSound(Context context, int rawId, boolean isLoop)
	{
		if(context == null || rawId == 0)
		{
			return;
		}
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		if(am != null && am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL)
		{
			return;
		}
		releaseResource();
		try
		{
			sPlayer = MediaPlayer.create(context, rawId);
			if(sPlayer != null)
			{
				sPlayer.setLooping(isLoop);
				if(!isLoop)
				{
					sPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							synchronized(BeepAndVibratesUtils.class)
							{
								if(sPlayer == mp)
								{
									sPlayer = null;
								}
							}
							mp.release();
						}
					});
				}
				sPlayer.start();
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stops the sound playing, if any.
	 */
	public static synchronized void releaseResource()
	{
		if(sPlayer != null)
		{
			try
			{
				sPlayer.stop();
				sPlayer.release();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			sPlayer = null;
		}
	}

	public static void playVibrate(Context context)
	{
		Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		if(vibrator != null)
		{
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}
}
