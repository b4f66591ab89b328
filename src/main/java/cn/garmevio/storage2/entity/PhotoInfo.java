/*
 * Decodes a single-photo response into one object that carries both the envelope's code, message
 * and notice and the photo's own fields. decodePhotoEle reads one photo JSON object into an
 * existing PhotoInfo; PhotoInfos reuses it for every element of a photo list. mIsSelect is
 * selection state kept by the client and is never filled from JSON.
 */
package cn.garmevio.storage2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoInfo extends BaseResponseInfo {
    /**
     * decodePhotoEle reads photo_id, user_id, photo_url and big_photo_url by literal key names
     * instead of through the constants here.
     */
    public static final class PhotoEntry {
        public static final String CODE = "ret_code";
        public static final String MSG = "ret_msg";
        public static final String NOTICE = "ret_notice";
        public static final String PHOTO_ID = "";
        public static final String USER_ID = "";
        public static final String PHOTO_URL = "";
        public static final String BIG_PHOTO_URL = "";
        public static final String SOURCE_PHOTO_URL = "source_photo_url";
        public static final String ADD_TIME = "add_time";
        public static final String CREATE_AT = "create_at";
        public static final String UPDATE_TIME = "update_time";
        public static final String PARENT_FOLDER_ID = "parent_folder_id";
        public static final String PHOTO_VOLUME = "photo_volume";
    }

    public String mPhotoId;
    public String mUserId;
    public String mPhotoUrl;  //列表图
    public String mBigPhotoUrl;  //大图
    public String mSourcePhotoUrl; //原始图
    public String mAddTime;
    public String mCreateAt;
    public String mUpdateTime;
    /**
     * decodePhotoEle does not read parent_folder_id, so this field stays null after decoding.
     */
    public String mParentFolderId;
    public String mPhotoVolume;

    /**
     * Not part of the JSON or of toString; every newly created instance starts unselected.
     */
    public boolean mIsSelect = false;  //是否处于选中状态


    /**
     * Uses the same envelope as the other decoders, but here ret_data is a single object, not an
     * array. A code other than 200 gives an object with only mCode set, and a parse error gives
     * null.
     */
    public static PhotoInfo decode(String strJson) {
        PhotoInfo photos = null;
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            int respondCode = jsonObj.getInt("code");

            if (respondCode == 200) {
                jsonObj = jsonObj.getJSONObject("data");
                photos = new PhotoInfo();

                int code = jsonObj.getInt(PhotoEntry.CODE);
                photos.mCode = code;
                photos.mMsg = jsonObj.getString(PhotoEntry.MSG);
                photos.mNotice = jsonObj.getString(PhotoEntry.NOTICE);

                if (code == 0 && jsonObj.has("ret_data")) {
                    jsonObj = jsonObj.getJSONObject("ret_data");
                    // Fills the photos object already created above, so the envelope fields and
                    // the photo fields end up on the same instance.
                    decodePhotoEle(jsonObj, photos);
                }
            } else {
                photos = new PhotoInfo();
                photos.mCode = jsonObj.getInt("code");
            }
        } catch (Throwable e) {
            photos = null;
            e.printStackTrace();
        }
        return photos;
    }


    /**
     * Copies only the keys that are present, so fields whose keys are absent keep any value they
     * already had. The JSONException is caught here, so a failure part-way leaves the earlier
     * fields set and the later ones unset, and the caller sees no error.
     */
    public static void decodePhotoEle(JSONObject jsonObj, PhotoInfo ret) {
        try {
            if (jsonObj.has("photo_id"))
                ret.mPhotoId = jsonObj.getString("photo_id");

            if (jsonObj.has("user_id"))
                ret.mUserId = jsonObj.getString("user_id");

            if (jsonObj.has("photo_url"))
                ret.mPhotoUrl = jsonObj.getString("photo_url");

            if (jsonObj.has("big_photo_url"))
                ret.mBigPhotoUrl = jsonObj.getString("big_photo_url");

            if (jsonObj.has(PhotoEntry.SOURCE_PHOTO_URL))
                ret.mSourcePhotoUrl = jsonObj.getString(PhotoEntry.SOURCE_PHOTO_URL);

            if (jsonObj.has(PhotoEntry.ADD_TIME))
                ret.mAddTime = jsonObj.getString(PhotoEntry.ADD_TIME);

            if (jsonObj.has(PhotoEntry.CREATE_AT))
                ret.mCreateAt = jsonObj.getString(PhotoEntry.CREATE_AT);

            if (jsonObj.has(PhotoEntry.UPDATE_TIME))
                ret.mUpdateTime = jsonObj.getString(PhotoEntry.UPDATE_TIME);

            if (jsonObj.has(PhotoEntry.PHOTO_VOLUME))
                ret.mPhotoVolume = jsonObj.getString(PhotoEntry.PHOTO_VOLUME);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Includes the inherited envelope fields and leaves out mIsSelect.
     */
    @Override
    public String toString() {
        return "PhotoInfo{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mAddTime='" + mAddTime + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mPhotoId='" + mPhotoId + '\'' +
                ", mPhotoUrl='" + mPhotoUrl + '\'' +
                ", mBigPhotoUrl='" + mBigPhotoUrl + '\'' +
                ", mSourcePhotoUrl='" + mSourcePhotoUrl + '\'' +
                ", mCreateAt='" + mCreateAt + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mPhotoVolume='" + mPhotoVolume + '\'' +
                ", mParentFolderId='" + mParentFolderId + '\'' +
                '}';
    }
}
