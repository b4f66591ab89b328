/*
 * Counts down a recording time and fills two progress bars together on each tick. When the time
 * runs out it broadcasts the CameraPage.STOPVIDEO action through the given context.
 */
package cn.garmevio.utils;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import cn.garmevio.camera.CameraPage;

public class MyPrgBarCountDownTimer extends CountDownTimer {

    private Context mContext;

    private long sumTime;

    private long intervalTime;
    private ProgressBar mProgressBar_left;
    private ProgressBar mProgressBar_right;
    /**
     * 开始偏移量
     */
    private long startOffset;

    public MyPrgBarCountDownTimer(Context context, long millisInFuture, long countDownInterval, long startOffset, ProgressBar mProgressBar, ProgressBar
            progressBarRight) {
        super(millisInFuture, countDownInterval);
        mContext = context;
        sumTime = millisInFuture;
        intervalTime = countDownInterval;
        mProgressBar_left = mProgressBar;
        this.mProgressBar_right = progressBarRight;
        this.startOffset = startOffset;

        // Both bars span the total time minus startOffset, so the first startOffset milliseconds
        // are not shown as progress.
        mProgressBar_left.setMax((int) (sumTime - startOffset));
        mProgressBar_right.setMax((int) (sumTime - startOffset));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Example: total 10000, offset 2000, 6000 ms left gives progress 2000 of max 8000,
        // although 4000 ms have passed; early ticks go below zero, which ProgressBar clamps to
        // zero.
        mProgressBar_left.setProgress((int) (sumTime - startOffset - millisUntilFinished));
        mProgressBar_right.setProgress((int) (sumTime - startOffset - millisUntilFinished));
    }

    @Override
    public void onFinish() {
        // The stop request goes out as a broadcast, so whichever receiver handles that action ends
        // the recording.
        Intent intent = new Intent(CameraPage.STOPVIDEO);
        mContext.sendBroadcast(intent);
    }
}
