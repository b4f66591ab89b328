/*
 * Holds the string keys used in the tag maps, plus the intent action, extra name and extra values
 * that MsgUtils broadcasts on token expiry, and two shared face-video fields. Most fields are
 * public static but not final, so any code can reassign one and change the key that every later
 * lookup uses.
 */
package cn.garmevio.facechatlib.utis;

import java.util.HashMap;

/**
 * 账号信息SharePreferences所有标签定义类
 */
public class FCTags
{
	/*======================================条件标签====================================*/
	public static String ACCOUNT = "account";
	/**
	 * The tag managers keep both keys and values as strings, so numbers such as times or ids must
	 * be turned into text on write and parsed on read.
	 */
	public static String PASSWORD = "password";
	public static String USER_ID = "user_id";
	public static String ACCESS_TOKEN = "access_token";
	public static String EXPIRE_TIME = "expire_time";
	public static String REFRESH_TOKEN = "refresh_token";
	public static String APP_ID = "app_id";
	public static String ADD_TIME = "add_time";
	public static String UPDATE_TIME = "update_time";
	public static String SIG = "sig";
	/**
	 * APPID ("appid") and APP_ID ("app_id") are separate keys, so a value written under one is not
	 * found under the other.
	 */
	public static String APPID = "appid";
	public static String ACCTYPE = "acctype";
	public static String APPID3RD = "appid3rd";
	public static String BUCKET_NAME = "bucket_name";
	public static String AVATAT = "avatar";
	public static String NICKNAME = "nickname";
	public static String SEX = "sex";
	public static String IS_FIRST_LOGIN = "is_first_login";
	public static String ALBUM_CODE = "album_code";
	public static String FACE_ACCOUNT = "face_account";
	public static String MEDAL = "medal";
	public static String WHITE_LIST = "white_list";
	public static String MUTE_STATUS = "mute_status";
	public static String MUTE_END_TIME = "mute_end_time";
	public static String SET_DATA_CHANG = "dset_data_change";
	public static String BEAUTIFY = "beautify";
	public static String ALBUM_LOCK = "album_lock";
	public static String CLOSE_AUTO_DOWNLOAD = "close_auto_download";
	public static String MSG_ALLOW = "msg_allow";
	public static String MOBILE = "mobile";
	public static String USER_ICON = "user_icon";
	public static String STATUS = "status";
	public static String FACE_EDITABLE = "face_editable";
	public static String BIRTHDAY = "birthday";
	public static String BIRTH_EDITABLE = "birth_editable";
	public static String IS_BIRTHDAY = "is_birthday";
	public static String BIRTH_BLESS = "birth_bless";

	//相机 1
	public static String CAMERAID = "cameraid";//切换的镜头id
	/**
	 * This key is upper case, unlike its neighbours. Map lookups are case-sensitive, so
	 * "cameraflash" would be a different entry.
	 */
	public static String CAMERAFLASH = "CAMERAFLASH";//闪光灯类型
	public static String CAMERAFILTER = "camerafilter";//上一次使用的相机滤镜
	public static String RECORDRATE = "recordrate";//录制速度
	//新手引导标签
	public static String FIRSTTOCAMERA="firsttocamera";   //切换镜头
	public static String FIRSTTOVIDEO="firsttovideo";//拍摄

	public static String FIRSTONLONGCLCCAMERA="firstonlongclccamera";//长按拍摄照片
	public static String FIRSTTORECORDRATE="firsttorecordrate";//变速
	public static String FIRSTTOCHANGEPAGE="firsttochangepage";//切换片尾
	public static String FIRSTDOUBLECLCCAMERA="firstdoubleclccamera";//双击切换镜头
	public static String TOEDITPAGE="toeditpage";//去编辑页面根据这个标签去添加编辑引导页
	public static String FIRSTSAVE="firstsave";//保存和home键提示
	public static String FIRSTTOEDITTEXT="firsttoedittext";//在编辑页添加文字引导
	public static String NEW_MEDAL = "new_medal";

	/*======================================伙伴模式====================================*/
	public static String PARTNER_SWITCH = "partner_switch"; // 伙伴模式开关
	/**
	 * These two keys have no "partner_" prefix, so their stored names do not follow the other
	 * partner keys.
	 */
	public static String PARTNER_TAKE_OFFLINE = "take_offline"; // 伙伴模式面头像
	public static String PARTNER_AVATA = "avata"; // 伙伴模式头像
	public static String PARTNER_REMIND = "partner_remind"; // 伙伴模式提示

	/*======================================相册====================================*/
	public static String ALBUM_TIP = "album_tip";

	/* 我的二维码 type id */
	public static String QRCODE_TYPE_ID = "qrcode_type_id";
	public static String QRCODE_ICON = "qrcode_icon";

	/* 是否同步通讯录 */
	public static String IS_SYNC_CONTACTS = "isSyncContacts";

	/*======================================退出登录====================================*/
	public static final String LOGOUT_BROADCAST_IS_SEND_BROADCAST = "logout_broadcast_is_send_broadcast";
	/**
	 * Broadcast action that MsgUtils sends at most once per armed cycle when a token refresh
	 * fails; receivers must register for this exact string.
	 */
	public static final String ACTION_USER_TOKEN_EXPIRE = "face_chat_action_token_expire";
	/**
	 * Extra name carrying LOGOUT_TYPE_APP or LOGOUT_TYPE_IM, which tells receivers which MsgUtils
	 * method fired.
	 */
	public static final String LOGOUT_TYPE = "log_out_type";
	/**
	 * MsgUtils stores System.currentTimeMillis() here as a decimal string, e.g. "1500000000000",
	 * so readers must parse it back to a long.
	 */
	public static final String LOGOUT_TIME_STAMP = "log_out_time_stamp";// String:long
	public static final String LOGOUT_TYPE_APP = "log_out_type_app";
	public static final String LOGOUT_TYPE_IM = "log_out_type_im";

	/* 上次获取密码的时间 */
	public static String ALBUM_CODE_TIME = "album_code_time";

	/* 限制获取密码的开始时间 */
	public static String Album_PW_LIMIT_BEGIN = "album_pw_limit_begin";

	/*======================================密码锁后====================================*/
	public static String ALBUM_VERIFY_TYPE_WHEN_ENTER_APP = "album_verify_type_when_enter_app";

	/*======================================照片导出相关====================================*/
	public static String STORY_PHOTO_EXPORTED_STATE = "export_state";
	public static String STORY_PHOTO_EXPORTED = "story_photo_exported";
	public static String STORY_PHOTO_NOT_EXPORTED = "story_photo_not_exported";

	public static String IS_IM_FIRST_LOGIN = "is_im_first_login";

	/**
	 * Like the other final keys, this one cannot be reassigned, unlike most keys in this class.
	 */
	public static final String APP_MODEL = "app_model";//启动app时的主题

	public static final String APP_FIRST_INSTALL_OPEN = "app_first_install_open";//应用首次安装后启动

	public static final String TEXT_INPUT_NEED_DESTROY = "text_input_need_destroy";
	public static final String NO_MORE_REPLY_STRANGER_TIP = "no_more_reply_stranger_tip";
	public static final String FACE_VIDEO_ID = "face_video_id";
	public static final String FACE_VIDEO_STYLE_ID = "face_video_style_id";
	/**
	 * Has no initializer, so the map stays null until some code assigns it; there is one instance
	 * shared by the whole process.
	 */
	public static HashMap<Integer, Integer> historyFaceVideoRes;//表情视频
	public static final String TEXT_INPUT_EDITING = "text_input_editing";
	public static String MQTT_TOKEN = "mqtt_token";
	/**
	 * MsgUtils sets this to the string "true" on token expiry; it keeps that value until something
	 * overwrites or removes it.
	 */
	public static String IS_USER_TOKEN_EXPIRE = "is_user_token_expire";
	//设置是否是表情视频
	public static int historyFaceVideType = 0;//0:非表情视频
}
