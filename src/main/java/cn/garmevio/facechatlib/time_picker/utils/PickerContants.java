/*
 * Fixed bounds for the picker wheels: months 1 to 12, hours 0 to 23, minutes 0 to 59, days from 1,
 * and a year span of 50 from 2015.
 */
package cn.garmevio.facechatlib.time_picker.utils;

public class PickerContants {

    public static final int YEAR_COUNT = 50;
    public static final int MIN_MONTH = 1;
    public static final int MAX_MONTH = 12;
    public static final int DEFAULT_MIN_YEAR = 2015;

    public static final int MIN_HOUR = 0;
    public static final int MAX_HOUR = 23;
    public static final int MIN_MINUTE = 0;
    public static final int MAX_MINUTE = 59;
    public static final int MIN_DAY = 1;

    /**
     * Pads numbers to two digits for display, so 7 becomes "07".
     */
    public static final String FORMAT = "%02d";
}
