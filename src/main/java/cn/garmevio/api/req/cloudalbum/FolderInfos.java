/*
 * Response type for a folder list: Gson fills folderInfos from the JSON array under ret_data, and
 * the shared response fields come from BaseRespInfo.
 */
package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FolderInfos extends BaseRespInfo {
    @SerializedName("ret_data")
    private List<FolderInfo> folderInfos;


    @Override
    public String toString() {
        // Starts with a slash and appends each folder followed by a slash, so folders A and B
        // print as FolderInfos{/A/B/} and a null list prints as FolderInfos{/}.
        String s = "/";
        if (folderInfos != null) {
            for (FolderInfo folderInfo : folderInfos) {
                s += folderInfo.toString() + "/";
            }
        }
        return "FolderInfos{" +
                s + "}";
    }

    public List<FolderInfo> getFolderInfos() {
        return folderInfos;
    }

    public void setFolderInfos(List<FolderInfo> folderInfos) {
        this.folderInfos = folderInfos;
    }
}
