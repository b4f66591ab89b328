/*
 * Decodes a photo-list response: the usual code/data envelope, then a ret_data object whose
 * img_data array holds the photos. Each element goes through PhotoInfo.decodePhotoEle into a new
 * PhotoInfo, and the results are collected into mPhotoInfos.
 */
package cn.garmevio.storage2.entity;

import cn.garmevio.apiManage.BaseResponseInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoInfos extends BaseResponseInfo {
    public static final class PhotosEntry {
        public static final String CODE = "ret_code";
        public static final String MSG = "ret_msg";
        public static final String NOTICE = "ret_notice";
    }

    public List<PhotoInfo> mPhotoInfos;

    @Override
    public String toString() {
        String result = "PhotoInfos{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                ", mNotice='" + mNotice + '\'' +
                ", mPhotoInfos=[";
        // mPhotoInfos may be null. decode leaves it null unless img_data was found.
        if (mPhotoInfos != null)
            for (PhotoInfo photo:mPhotoInfos)
                result += "{ "+ photo.toString() + " },";
        result += "]}";
        return result;
    }


    /**
     * Unlike the other decoders, a top-level code other than 200 has no else branch here, so
     * decode returns null in that case.
     */
    public static PhotoInfos decode(String strJson) {
        PhotoInfos photos = null;
        try {
            JSONObject jsonObj = new JSONObject(strJson);
            int respondCode = jsonObj.getInt("code");

            if (respondCode == 200) {
                jsonObj = jsonObj.getJSONObject("data");
                photos = new PhotoInfos();

                int code = jsonObj.getInt(PhotosEntry.CODE);
                photos.mCode = code;
                photos.mMsg = jsonObj.getString(PhotosEntry.MSG);
                photos.mNotice = jsonObj.getString(PhotosEntry.NOTICE);

                // With a nonzero ret_code or no ret_data, the result keeps its code, message and
                // notice, and mPhotoInfos stays null.
                if (code == 0 && jsonObj.has("ret_data")) {
                    jsonObj = jsonObj.getJSONObject("ret_data");
                    if(jsonObj.has("img_data")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("img_data");
                        List<PhotoInfo> photoInfoList = new ArrayList<PhotoInfo>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A non-object element throws and makes decode return null. A bad
                            // field inside an element does not, because decodePhotoEle catches its
                            // own JSONException.
                            jsonObj = jsonArray.getJSONObject(i);
                            PhotoInfo photoInfo = new PhotoInfo();
                            PhotoInfo.decodePhotoEle(jsonObj, photoInfo);
                            photoInfoList.add(photoInfo);
                        }
                        photos.mPhotoInfos = photoInfoList;
                    } else {
                        // Without img_data, the result is replaced by a new object whose mCode
                        // comes from ret_data's own "code" key, so the message and notice read
                        // earlier are dropped. If ret_data has no "code", getInt throws and decode
                        // returns null.
                        photos = new PhotoInfos();
                        photos.mCode = jsonObj.getInt("code");
                    }
                }
            }
        } catch (Throwable e) {
            photos = null;
            e.printStackTrace();
        }

        return photos;
    }


}
