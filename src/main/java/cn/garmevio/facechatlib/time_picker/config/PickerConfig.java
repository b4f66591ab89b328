package cn.garmevio.facechatlib.time_picker.config;

/**
 * What a time picker shows: its columns and their look.
 */
public class PickerConfig {
}
