package cn.garmevio.facechatlib.time_picker;

/**
 * A dialog of date and time wheels; it hands the chosen time to an OnDateSetListener.
 */
public class TimePickerDialog {
}
