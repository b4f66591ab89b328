/*
 * Lists the combinations of date and time fields a picker can show.
 */
package cn.garmevio.facechatlib.time_picker.data;

public enum  Type {
    ALL,
    YEAR_MONTH_DAY,
    HOURS_MINS,
    MONTH_DAY_HOUR_MIN,
    YEAR_MONTH
}
