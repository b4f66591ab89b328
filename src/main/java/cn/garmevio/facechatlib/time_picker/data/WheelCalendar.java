package cn.garmevio.facechatlib.time_picker.data;

/**
 * One point in time split into the fields the wheels show (month 1-12).
 */
public class WheelCalendar {

    public int year, month, day, hour, minute;
}
