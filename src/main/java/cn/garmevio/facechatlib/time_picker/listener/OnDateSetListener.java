/*
 * Callback that receives the chosen time in milliseconds from the picker dialog.
 */
package cn.garmevio.facechatlib.time_picker.listener;

import cn.garmevio.facechatlib.time_picker.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
