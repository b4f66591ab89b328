/*
 * Forwards clicks to onNoDoubleClick, dropping a click on the same view that comes within one
 * second of the last forwarded one; a click on a different view is always forwarded and restarts
 * the timer.
 */
package cn.garmevio.widget;

import android.view.View;

import java.util.Calendar;

public abstract class NoDoubleClickListener implements View.OnClickListener
{
    //记录时间
    private long lastTime = 0;
    private static final long MIN_CLICK_DELAY_TIME = 1000;

    private View selView = null;

    public void onClick(View v)
    {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        //第一次记录

        if(selView == null || selView.equals(v))
        {
            // Strictly greater: a repeat exactly 1000 ms later is still dropped, and a dropped
            // click does not move lastTime.
            if (currentTime - lastTime > MIN_CLICK_DELAY_TIME)
            {
                lastTime = currentTime;
                onNoDoubleClick(v);
            }
        }
        else
        {
            lastTime = currentTime;
            onNoDoubleClick(v);
        }

        selView = v;
    }

    public abstract void onNoDoubleClick(View v);
}
