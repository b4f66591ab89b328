/*
 * Converts between date strings, Date objects and seconds, and turns past or future times into
 * short Chinese phrases for display. Parsing and formatting use per-thread SimpleDateFormat
 * instances, because that class cannot be shared across threads. friendly_time and friend_time2
 * first shift the time into the device zone when that zone is not GMT+8. They then choose a phrase
 * by comparing calendar dates and whole-day counts with the current time.
 */
package cn.garmevio.facechatlib.utis;

import cn.garmevio.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {
    /**
     * Parser used by toDate, with a two-digit year, e.g. "17-01-02 03:04:05".
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("yyyy年MM月dd日");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dateFormater3 = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return new SimpleDateFormat("MM月dd日");
        }
    };

    /**
     * 将字符串转为时间戳
     * @param datetime
     * @return
     */
    public static long string2Seconds(String datetime){
        // Expects colon-separated dates such as "2017:01:02 03:04:05", read in the default time
        // zone. Returns epoch seconds, or 0 for null or unparseable input.
        if(datetime != null) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.CHINESE);
            Date day = null;
            try {
                day = df.parse(datetime);
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.setTime(day);
                long time = calendar.getTimeInMillis();
                return time / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 判断是否已过期
     * @param currentSec
     * @param expireSec
     * @return
     */
    public static boolean isDayExpire(long currentSec, long expireSec){
        // Equal values count as expired.
        if(currentSec >= expireSec){
            return true;
        } else{
            return false;
        }
    }

    public static boolean isDayExpireIn3Hs(long currentSec, long expireSec){
        // Moves now forward three hours (10800 s), so the result is true when expiry falls within
        // that window: now 1000 and expire 11000 give 11800 >= 11000, which is true.
        currentSec = currentSec + (60*60*3);
        return isDayExpire(currentSec, expireSec);
    }

    /**
     * 友好时间表示
     * @param sdate
     * @return
     */
    public static String friendly_time(String sdate) {
        Date time;
        // Parses with the two-digit-year format. Outside GMT+8 the result is moved from GMT+08 to
        // the default zone by TimeZoneUtil.
        if (TimeZoneUtil.isInEasternEightZones()) {
            time = toDate(sdate);
        } else {
            time = TimeZoneUtil.transformTime(toDate(sdate), TimeZone.getTimeZone("GMT+08"), TimeZone.getDefault());
        }
        if (time == null) {
            return "Unknown";
        }
        String ftime = "";
        Calendar cal = Calendar.getInstance();

        String curDate = dateFormater2.get().format(cal.getTime());
        String paramDate = dateFormater2.get().format(time);

        // On the same calendar date it shows minutes when under an hour, never fewer than 1, and
        // whole hours otherwise. For example, 30 s ago gives 1分钟前 and 125 minutes ago gives 2小时前.
        if (curDate.equals(paramDate)) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
            else
                ftime = hour + "小时前";
            return ftime;
        }

        // Day counts come from dividing epoch milliseconds by 86400000, so day boundaries fall at
        // UTC midnight, and days can be 0 even when the calendar dates differ.
        long lt = time.getTime() / 86400000;
        long ct = cal.getTimeInMillis() / 86400000;
        int days = (int) (ct - lt);
        if (days == 0) {
            int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
            if (hour == 0)
                ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
            else
                ftime = hour + "小时前";
        } else if (days >= 1 && days <= 364) {
            // Reached for 1 to 364 days back. Future times with negative days, and times 365 or
            // more days back, go to the full-date branch.
            ftime = dateFormater3.get().format(time);
        } else {
            ftime = dateFormater2.get().format(time);
        }
        return ftime;
    }

    /**
     * 相对时间表示
     * @return
     */
    public static String friend_time2(Date time) {
        String ftime = "";
        // Follows the same steps as friendly_time, but takes a Date and reports relative counts
        // instead of calendar dates.
        if(time != null) {
            if (!TimeZoneUtil.isInEasternEightZones()) {
                time = TimeZoneUtil.transformTime(time, TimeZone.getTimeZone("GMT+08"), TimeZone.getDefault());
            }
            Calendar cal = Calendar.getInstance();
            String curDate = dateFormater2.get().format(cal.getTime());
            String paramDate = dateFormater2.get().format(time);
            if (curDate.equals(paramDate)) {
                int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
                if (hour == 0)
                    ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
                else
                    ftime = hour + "小时前";
                return ftime;
            }

            long lt = time.getTime() / 86400000;
            long ct = cal.getTimeInMillis() / 86400000;
            int days = (int) (ct - lt);
            if (days == 0) {
                int hour = (int) ((cal.getTimeInMillis() - time.getTime()) / 3600000);
                if (hour == 0)
                    ftime = Math.max((cal.getTimeInMillis() - time.getTime()) / 60000, 1) + "分钟前";
                else
                    ftime = hour + "小时前";
            } else if (days > 0 && days < 7) {
                ftime = days + "天前";
            } else if (days >= 7 && days <= 31) {
                // Counts whole weeks: 7 to 13 days give 1周前, and 28 to 31 days give 4周前.
                int week = days / 7;
                if (week >= 1 && week <= 4) {
                    ftime = week + "周前";
                }
            } else if (days > 31 && days <= 365) {
                // Rounds up in 31-day months: 32 days give 2, 62 give 2, 63 give 3 and 365 give
                // 12.
                int mouth = ((days - 1) / 31) + 1;
                ftime = mouth + "月前";
            } else if (days > 365) {
                // 730 days give 2年前. Future times match no branch and return an empty string.
                ftime = (days / 365) + "年前";
            }
        } else {
            ftime = "Unknown";
        }
        return ftime;
    }



    public static Date toDate(String sdate) {
        return toDate(sdate, dateFormater.get());
    }

    public static Date toDate(String sdate, SimpleDateFormat dateFormater) {
        try {
            // Returns null instead of throwing when the string does not match the format.
            return dateFormater.parse(sdate);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 提取日期字符串中的数字元素（最多3个）
     * @param date_str 如2017-01-02
     * @return
     */
    public static int[] getDateElement(String date_str) {
        // Takes the first three runs of digits: "2017-01-02" gives [2017, 1, 2] and "2017" gives
        // [2017, 0, 0]. No digits, or an empty string, gives null. A digit run beyond int range
        // makes parseInt throw.
        if(!StringUtils.isEmpty(date_str)) {
            int[] date_elements = new int[3];
            String ele_pattern = "\\d+";
            Pattern pattern = Pattern.compile(ele_pattern);
            Matcher matcher = pattern.matcher(date_str);
            int count = 0;
            while (count < date_elements.length && matcher.find()) {
                date_elements[count] = Integer.parseInt(matcher.group());
                count++;
            }

            if(count == 0) {
                date_elements = null;
            }
            return date_elements;
        } else {
            return null;
        }
    }

    public static String friend_time3(long timeStamp){
        String time_tip = "";
        // timeStamp is in seconds and is compared with the current time in seconds.
        long curTime = System.currentTimeMillis() / 1000;

        // Splits the remaining seconds into days, hours and minutes: 90061 s gives 1, 1 and 1.
        int day_str = (int)((timeStamp - curTime) / (24 * 60 * 60));
        int hour_str =(int) (((timeStamp - curTime) - day_str * (24 * 60 * 60L)) / (60 * 60));
        int minute_str = (int)(((timeStamp - curTime) - (day_str * (24 * 60 * 60L) + hour_str * (60 * 60L))) / 60);

        if(day_str > 0) {
            time_tip += day_str + "天";
        }

        if (hour_str > 0) {
            time_tip += hour_str + "小时";
        }

        // Minutes appear only when days and hours are both zero, so 90061 s shows 1天1小时. A past
        // timestamp gives negative parts and an empty string.
        if(day_str == 0 && hour_str == 0) {
            if(minute_str>0){
                time_tip += minute_str + "分钟";
            }
        }

        return time_tip;
    }
}
