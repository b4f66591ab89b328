/*
 * Decodes a storage-usage response into string fields for the user, photo and folder counts, the
 * add and update times, and the used, free and max volumes, each stored both raw and formatted. It
 * follows the same envelope as the other decoders: the top-level code, then the "data" object,
 * then the ret_data object when ret_code is 0.
 */
package cn.garmevio.storage2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONObject;

public class VolumeInfo extends BaseResponseInfo {
    /**
     * Key names inside the "data" object and its ret_data object. FORMAT_USER_VOLUME is the key
     * for format_used_volume, which fills mFormatUsedVolume.
     */
    public static final class VolumeEntry {
        public static final String CODE = "ret_code";
        public static final String MSG = "ret_msg";
        public static final String NOTICE = "ret_notice";
        public static final String USERID = "user_id";
        public static final String VOLUME_PHOTO_COUNT = "photo_count";
        public static final String USED_VOLUME = "used_volume";
        public static final String VOLUME_FOLDER_COUNT = "folder_count";
        public static final String VOLUME_ADDTIME = "add_time";
        public static final String VOLUME_UPDATE_TIME = "update_time";
        public static final String FREE_VOLUME = "free_volume";
        public static final String MAX_VOLUME = "max_volume";
        public static final String FORMAT_USER_VOLUME = "format_used_volume";
        public static final String FORMAT_FREE_VOLUME = "format_free_volume";
        public static final String FOMAR_MAX_VOLUME = "format_max_volume";
    }
    public String mUserId;
    public String mPhotoCount;
    /**
     * Raw and formatted volumes are both kept as the strings received; this class does no
     * arithmetic or unit conversion on them.
     */
    public String mUsedVolume;
    public String mFolderCount;
    public String mAddTime;
    public String mUpdateTime;
    public String mFreeVolume;
    public String mMaxVolume;
    public String mFormatUsedVolume;
    public String mFormatFreeVolume;
    public String mFormatMaxVolume;

    /**
     * Returns null on malformed JSON or when ret_code, ret_msg or ret_notice is missing. For a
     * top-level code other than 200, it returns an object with only mCode set.
     */
    public static VolumeInfo decode(String strJson) {
        VolumeInfo info = null;
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            int respondCode = jsonObj.getInt("code");

            if (respondCode == 200) {
                jsonObj = jsonObj.getJSONObject("data");

                info = new VolumeInfo();

                int code = jsonObj.getInt(VolumeEntry.CODE);
                info.mCode = code;
                info.mMsg = jsonObj.getString(VolumeEntry.MSG);
                info.mNotice = jsonObj.getString(VolumeEntry.NOTICE);
                // A nonzero ret_code or an absent ret_data leaves every volume field null while
                // keeping the code, message and notice.
                if (code == 0 && jsonObj.has("ret_data")) {
                    jsonObj = jsonObj.getJSONObject("ret_data");
                    // Every ret_data key is optional; a missing key leaves its field null instead
                    // of failing the decode.
                    if (jsonObj.has(VolumeEntry.USERID))
                        info.mUserId = jsonObj.getString(VolumeEntry.USERID);

                    if (jsonObj.has(VolumeEntry.VOLUME_PHOTO_COUNT))
                        info.mPhotoCount = jsonObj.getString(VolumeEntry.VOLUME_PHOTO_COUNT);

                    if (jsonObj.has(VolumeEntry.USED_VOLUME))
                        info.mUsedVolume = jsonObj.getString(VolumeEntry.USED_VOLUME);

                    if (jsonObj.has(VolumeEntry.VOLUME_FOLDER_COUNT))
                        info.mFolderCount = jsonObj.getString(VolumeEntry.VOLUME_FOLDER_COUNT);

                    if (jsonObj.has(VolumeEntry.VOLUME_ADDTIME))
                        info.mAddTime = jsonObj.getString(VolumeEntry.VOLUME_ADDTIME);

                    if (jsonObj.has(VolumeEntry.VOLUME_UPDATE_TIME))
                        info.mUpdateTime = jsonObj.getString(VolumeEntry.VOLUME_UPDATE_TIME);

                    if (jsonObj.has(VolumeEntry.FREE_VOLUME))
                        info.mFreeVolume = jsonObj.getString(VolumeEntry.FREE_VOLUME);

                    if (jsonObj.has(VolumeEntry.MAX_VOLUME))
                        info.mMaxVolume = jsonObj.getString(VolumeEntry.MAX_VOLUME);

                    if (jsonObj.has(VolumeEntry.FORMAT_USER_VOLUME))
                        info.mFormatUsedVolume = jsonObj.getString(VolumeEntry.FORMAT_USER_VOLUME);

                    if (jsonObj.has(VolumeEntry.FORMAT_FREE_VOLUME))
                        info.mFormatFreeVolume = jsonObj.getString(VolumeEntry.FORMAT_FREE_VOLUME);

                    if (jsonObj.has(VolumeEntry.FOMAR_MAX_VOLUME))
                        info.mFormatMaxVolume = jsonObj.getString(VolumeEntry.FOMAR_MAX_VOLUME);
                }
            } else {
                // Here mCode holds the top-level code, not a ret_code, so callers comparing
                // against 0 see this as a failure.
                info = new VolumeInfo();
                info.mCode = jsonObj.getInt("code");
            }
        } catch (Throwable e) {
            // Any Throwable, including runtime errors, discards the partly filled object and
            // returns null.
            info = null;
            e.printStackTrace();
        }

        return info;
    }
}
