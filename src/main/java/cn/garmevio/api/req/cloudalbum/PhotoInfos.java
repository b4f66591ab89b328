/*
 * Response type for a photo list: Gson fills photoInfos from the JSON array under ret_data, with
 * the shared fields coming from BaseRespInfo.
 */
package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PhotoInfos extends BaseRespInfo {
    @SerializedName("ret_data")
    private List<PhotoInfo> photoInfos;


    @Override
    public String toString() {
        // Builds the same slash-separated text as FolderInfos and also uses the FolderInfos{
        // label, so one photo P prints as FolderInfos{/P/}.
        String s = "/";
        if (photoInfos != null) {
            for (PhotoInfo folderInfo : photoInfos) {
                s += folderInfo.toString() + "/";
            }
        }
        return "FolderInfos{" +
                s + "}";
    }

    public List<PhotoInfo> getPhotoInfos() {
        return photoInfos;
    }

    public void setPhotoInfos(List<PhotoInfo> photoInfos) {
        this.photoInfos = photoInfos;
    }
}
