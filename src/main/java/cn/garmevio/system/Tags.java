/*
 * Gathers string constants used as tag names and keys, so callers share one spelling of each.
 */
package cn.garmevio.system;

/*
 * 将常用的TAG放在这里
 */
public class Tags {
	public static final String IR_TITLE_NAME = "pococamera_ir_key";
    public static final String TEXT_UNLOCK = "unlock_text_id_";
    public static final String CAMERA_VIDEO_FACE_UNLOCK_ID_FLAG = "videoface_unlock_id_";
    public static final String BEAUTY_COLOR = "beauty_color" ;
    public static final String BEAUTY_TEXT_MY_HELP = "text_my_help" ;
}
