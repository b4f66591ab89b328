/*
 * Carries the cloud album storage figures, filled by Gson from snake_case JSON keys that
 * @SerializedName maps onto camelCase fields, alongside the common fields inherited from
 * BaseRespInfo. Counts, used volume and both times are kept as strings, while free, max and the
 * three format_ values are ints. Everything else is plain getters and setters.
 */
package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

public class VolumeInfo extends BaseRespInfo {

    /**
     * The annotation value is the JSON key, so a field can be renamed freely, but changing the
     * annotation breaks the mapping.
     */
    @SerializedName("user_id")
    private String userId;
    /**
     * As a String field, it keeps the text of either a JSON string or a JSON number, so 12 arrives
     * as "12" and must be parsed before any arithmetic.
     */
    @SerializedName("photo_count")
    private String photoCount;
    @SerializedName("folder_count")
    private String folderCount;
    @SerializedName("used_volume")
    private String usedVolume;
    @SerializedName("add_time")
    private String addTime;
    @SerializedName("update_time")
    private String updateTime;
    /**
     * Gson reads a number, or a numeric string such as "12", into this int. A missing key leaves
     * 0, and a fractional value such as 1.5 fails the whole parse.
     */
    @SerializedName("free_volume")
    private int freeVolume;
    @SerializedName("max_volume")
    private int maxVolume;
    @SerializedName("format_used_volume")
    private int formatUsedVolume;
    @SerializedName("format_free_volume")
    private int formatFreeVolume;
    @SerializedName("format_max_volume")
    private int formatMaxVolume;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    public void setPhotoCount(String photoCount) {
        this.photoCount = photoCount;
    }

    public String getUsedVolume() {
        return usedVolume;
    }

    public void setUsedVolume(String usedVolume) {
        this.usedVolume = usedVolume;
    }

    public String getFolderCount() {
        return folderCount;
    }

    public void setFolderCount(String folderCount) {
        this.folderCount = folderCount;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getFreeVolume() {
        return freeVolume;
    }

    public void setFreeVolume(int freeVolume) {
        this.freeVolume = freeVolume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public int getFormatUsedVolume() {
        return formatUsedVolume;
    }

    public void setFormatUsedVolume(int formatUsedVolume) {
        this.formatUsedVolume = formatUsedVolume;
    }

    public int getFormatFreeVolume() {
        return formatFreeVolume;
    }

    public void setFormatFreeVolume(int formatFreeVolume) {
        this.formatFreeVolume = formatFreeVolume;
    }

    public int getFormatMaxVolume() {
        return formatMaxVolume;
    }

    public void setFormatMaxVolume(int formatMaxVolume) {
        this.formatMaxVolume = formatMaxVolume;
    }
}
