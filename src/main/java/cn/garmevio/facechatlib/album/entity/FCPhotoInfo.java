/*
 * Holds one photo's metadata as strings, parses a grouped photo list from JSON, and moves photos
 * between Android components through a Parcel. The parcel constructor and writeToParcel read and
 * write the same fifteen strings in one fixed order, so adding or moving a field means changing
 * both together. decodeFromList reads each group's date and photo objects, using the key names in
 * FCPhotoInfoEntry. It collects them in an insertion-ordered map from date to photo list.
 */
package cn.garmevio.facechatlib.album.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCPhotoInfo implements Parcelable {

    public String mPhoto_id;
    public String mUser_id;
    public String mPhoto_volume;
    public String mWidth;
    public String mHeight;
    public String mIs_public;
    public String mCreate_at;
    public String mAdd_time;
    public String mUpdate_time;
    public String mBig_photo_url;
    public String mCover_img_url;
    public String mSource_photo_url;
    public String mCreate_date;
    public String mAdd_date;
    public String mUpdate_date;

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; if the two orders differ,
     * values land in the wrong fields instead of raising an error.
     */
    protected FCPhotoInfo(Parcel in) {
        mPhoto_id = in.readString();
        mUser_id = in.readString();
        mPhoto_volume = in.readString();
        mWidth = in.readString();
        mHeight = in.readString();
        mIs_public = in.readString();
        mCreate_at = in.readString();
        mAdd_time = in.readString();
        mUpdate_time = in.readString();
        mBig_photo_url = in.readString();
        mCover_img_url = in.readString();
        mSource_photo_url = in.readString();
        mCreate_date = in.readString();
        mAdd_date = in.readString();
        mUpdate_date = in.readString();
    }

    public FCPhotoInfo(){

    }
    /**
     * Parcelable requires this so the framework can rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Creator<FCPhotoInfo> CREATOR = new Creator<FCPhotoInfo>() {
        @Override
        public FCPhotoInfo createFromParcel(Parcel in) {
            return new FCPhotoInfo(in);
        }

        @Override
        public FCPhotoInfo[] newArray(int size) {
            return new FCPhotoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPhoto_id);
        dest.writeString(mUser_id);
        dest.writeString(mPhoto_volume);
        dest.writeString(mWidth);
        dest.writeString(mHeight);
        dest.writeString(mIs_public);
        dest.writeString(mCreate_at);
        dest.writeString(mAdd_time);
        dest.writeString(mUpdate_time);
        dest.writeString(mBig_photo_url);
        dest.writeString(mCover_img_url);
        dest.writeString(mSource_photo_url);
        dest.writeString(mCreate_date);
        dest.writeString(mAdd_date);
        dest.writeString(mUpdate_date);
    }

    /**
     * JSON key names that decodeFromList reads from each photo object, one per field.
     */
    public static  class FCPhotoInfoEntry {
        public static String PHOTO_ID = "photo_id";
        public static String USER_ID = "user_id";
        public static String PHOTO_VOLUME = "photo_volume";
        public static String WIDTH = "width";
        public static String HEIGHT = "height";
        public static String IS_PUBLIC = "is_public";
        public static String CREATE_AT = "create_at";
        public static String ADD_TIME = "add_time";
        public static String UPDATE_TIME = "update_time";
        public static String BIG_PHOTO_URL = "big_photo_url";
        public static String COVER_IMG_URL = "cover_img_url";
        public static String SOURCE_PHOTO_URL = "source_photo_url";
        public static String CREATE_DATE = "create_date";
        public static String ADD_DATE = "add_date";
        public static String UPDATE_DATE = "update_date";
    }

    /**
     * Returns null when the object has no "list" key, when that value is not an array or is empty,
     * or when any JSONException occurs, so one bad photo anywhere discards the whole result.
     * Example: list [{group_date:"d1",photos:[p1,p2]},{photos:[p3]},{group_date:"d2"}] gives
     * {"d1"->[p1,p2]}, because the second group has no date and the third has no photos.
     */
    public static LinkedHashMap<String, ArrayList<FCPhotoInfo>> decodeFromList(JSONObject groupResultObject) {
        LinkedHashMap<String, ArrayList<FCPhotoInfo>> mGroupList = null;
        try {
            if (groupResultObject.has("list")) {
                // optJSONArray returns null instead of throwing when the value is not an array,
                // and the next check handles that case.
                JSONArray photoListArray = groupResultObject.optJSONArray("list");

                if (photoListArray != null && photoListArray.length() > 0) {
                    mGroupList = new LinkedHashMap<>();
                    for (int i = 0; i < photoListArray.length(); i++) {
                        // Each list element must be a JSON object; otherwise the cast throws
                        // ClassCastException, which the JSONException handler does not catch.
                        JSONObject groupObject = (JSONObject) photoListArray.get(i);
                        if (groupObject.has("group_date")) {
                            ArrayList<FCPhotoInfo> mPhotoList = new ArrayList<>();

                            String groupDate = groupObject.getString("group_date");
                            if (groupObject.has("photos")) {
                                JSONArray photoArray = groupObject.getJSONArray("photos");
                                for (int j = 0; j < photoArray.length(); j++) {
                                    JSONObject photoObject = photoArray.getJSONObject(j);

                                    FCPhotoInfo photoBeen = new FCPhotoInfo();
                                    // Every key is required: getString throws JSONException when a
                                    // key is missing, and it coerces numeric values such as width
                                    // or height to strings.
                                    photoBeen.mPhoto_id = photoObject.getString(FCPhotoInfoEntry.PHOTO_ID);
                                    photoBeen.mUser_id = photoObject.getString(FCPhotoInfoEntry.USER_ID);
                                    photoBeen.mPhoto_volume = photoObject.getString(FCPhotoInfoEntry.PHOTO_VOLUME);
                                    photoBeen.mWidth = photoObject.getString(FCPhotoInfoEntry.WIDTH);
                                    photoBeen.mHeight = photoObject.getString(FCPhotoInfoEntry.HEIGHT);
                                    photoBeen.mIs_public = photoObject.getString(FCPhotoInfoEntry.IS_PUBLIC);
                                    photoBeen.mCreate_at = photoObject.getString(FCPhotoInfoEntry.CREATE_AT);
                                    photoBeen.mAdd_time = photoObject.getString(FCPhotoInfoEntry.ADD_TIME);
                                    photoBeen.mUpdate_time = photoObject.getString(FCPhotoInfoEntry.UPDATE_TIME);
                                    photoBeen.mBig_photo_url = photoObject.getString(FCPhotoInfoEntry.BIG_PHOTO_URL);
                                    photoBeen.mCover_img_url = photoObject.getString(FCPhotoInfoEntry.COVER_IMG_URL);
                                    photoBeen.mSource_photo_url = photoObject.getString(FCPhotoInfoEntry.SOURCE_PHOTO_URL);
                                    photoBeen.mCreate_date = photoObject.getString(FCPhotoInfoEntry.CREATE_DATE);
                                    photoBeen.mAdd_date = photoObject.getString(FCPhotoInfoEntry.ADD_DATE);
                                    photoBeen.mUpdate_date = photoObject.getString(FCPhotoInfoEntry.UPDATE_DATE);
                                    mPhotoList.add(photoBeen);
                                }
                                // Groups that have a date but no "photos" key never reach this
                                // put; a repeated date replaces the earlier list but keeps that
                                // key's first position in the map.
                                mGroupList.put(groupDate, mPhotoList);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Drops any groups already collected, so callers never receive a partial map.
            mGroupList = null;

            e.printStackTrace();
        }

        return mGroupList;
    }


}
