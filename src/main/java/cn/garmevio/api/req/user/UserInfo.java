/*
 * Holds a user profile parsed from the API's JSON reply, and extends BaseRespInfo so the same
 * object also carries whatever response fields that base class defines. Gson fills each field from
 * its @SerializedName key, or from the field name itself for nickname, sex, mobile and signature.
 * UserReq.getUserInfo and updateUserInfo both have ApiReq parse their replies into this type.
 * updateUserInfo also reads the getters to build its form parameters, so a maintainer renaming a
 * key must change both places.
 */
package cn.garmevio.api.req.user;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

public class UserInfo extends BaseRespInfo {

    /**
     * Every field is a String, including the flags, the birthday parts and credit, so callers
     * compare or parse the text themselves. A key absent from the JSON leaves its field null.
     */
    @SerializedName("user_id")
    private String userId;
    private String nickname;
    @SerializedName("user_icon")
    private String avatarUrl;
    private String sex;
    private String mobile;
    @SerializedName("zone_num")
    private String zoneNum;
    private String signature;
    /**
     * isRubbish and isDel are only ever read from replies; no request in UserReq sends them back.
     */
    @SerializedName("is_rubbish")
    private String isRubbish;
    @SerializedName("is_del")
    private String isDel;
    /**
     * The birthday arrives as three separate string keys, one each for year, month and day, rather
     * than as one date value.
     */
    @SerializedName("birthday_year")
    private String birYear;
    @SerializedName("birthday_month")
    private String birMonth;
    @SerializedName("birthday_day")
    private String birtDay;
    @SerializedName("location_id")
    private String locationId;
    @SerializedName("user_space")
    private String spaceBgUrl;
    /**
     * credit and locationIdTree are filled from replies but are not among the parameters that
     * updateUserInfo posts.
     */
    @SerializedName("free_credit")
    private String credit;
    @SerializedName("location_id_tree")
    private String locationIdTree;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getZoneNum() {
        return zoneNum;
    }

    public void setZoneNum(String zoneNum) {
        this.zoneNum = zoneNum;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getIsRubbish() {
        return isRubbish;
    }

    public void setIsRubbish(String isRubbish) {
        this.isRubbish = isRubbish;
    }

    public String getIsDel() {
        return isDel;
    }

    public void setIsDel(String isDel) {
        this.isDel = isDel;
    }

    public String getBirYear() {
        return birYear;
    }

    public void setBirYear(String birYear) {
        this.birYear = birYear;
    }

    public String getBirMonth() {
        return birMonth;
    }

    public void setBirMonth(String birMonth) {
        this.birMonth = birMonth;
    }

    public String getBirtDay() {
        return birtDay;
    }

    public void setBirtDay(String birtDay) {
        this.birtDay = birtDay;
    }

    public String getLocationId() {
        return locationId;
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public String getSpaceBgUrl() {
        return spaceBgUrl;
    }

    public void setSpaceBgUrl(String spaceBgUrl) {
        this.spaceBgUrl = spaceBgUrl;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getLocationIdTree() {
        return locationIdTree;
    }

    public void setLocationIdTree(String locationIdTree) {
        this.locationIdTree = locationIdTree;
    }
}
