package cn.garmevio.msglib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * The text is Beijing time (GMT+8) in "yyyy-MM-dd HH:mm:ss", the form that
     * TimeUtils.friendly_time reads and moves to the device's zone.
     */
    public static String getDateStrFromMs(long ms) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return format.format(new Date(ms));
    }

    public static String getDateStrFromS(long s) {
        return getDateStrFromMs(s * 1000);
    }
}
