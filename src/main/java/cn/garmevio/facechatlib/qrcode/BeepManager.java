/*
 * The tone generator is made on the first beep and kept until close; both methods are
 * synchronized, so a beep never uses a released generator, and a beep after close makes a new one.
 */
package cn.garmevio.facechatlib.qrcode;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * The beep and the short vibration that tell a QR code was read.
 */
public class BeepManager {

    private static final long VIBRATE_DURATION = 200L;

    private final Context mContext;
    private ToneGenerator mTone;

    public BeepManager(Context context) {
        mContext = context;
    }

    public synchronized void playBeepSoundAndVibrate() {
        try {
            if (mTone == null) {
                // Volume 80 of ToneGenerator's 0 to 100 range, on the music stream.
                mTone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            }
            mTone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (mTone != null) {
            mTone.release();
            mTone = null;
        }
    }
}
