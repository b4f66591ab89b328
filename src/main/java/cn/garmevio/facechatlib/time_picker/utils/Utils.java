/*
 * Holds two small helpers for the picker: comparing a calendar's leading fields against given
 * values, and hiding a set of views.
 */
package cn.garmevio.facechatlib.time_picker.utils;

import android.view.View;

import cn.garmevio.facechatlib.time_picker.data.WheelCalendar;

public class Utils {

    /**
     * Compares as many leading fields as values are passed, in the order year, month, day, hour.
     * For example, (2020, 5) checks year and month only. Any other count, including zero or five,
     * falls through the switch and returns false. Minutes are never compared.
     */
    public static boolean isTimeEquals(WheelCalendar calendar, int... params) {
        boolean isEquals = false;
        switch (params.length) {
            case 1:
                isEquals = calendar.year == params[0];
                break;
            case 2:
                isEquals = calendar.year == params[0] && calendar.month == params[1];
                break;
            case 3:
                isEquals = calendar.year == params[0] && calendar.month == params[1]
                        && calendar.day == params[2];
                break;
            case 4:
                isEquals = calendar.year == params[0] && calendar.month == params[1]
                        && calendar.day == params[2] && calendar.hour == params[3];
                break;
        }
        return isEquals;
    }

    /**
     * Sets each view to GONE, so it takes no layout space.
     */
    public static void hideViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.GONE);
        }
    }
}
