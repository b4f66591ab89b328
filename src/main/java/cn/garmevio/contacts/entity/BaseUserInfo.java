/*
 * Holds one user's profile as plain strings plus a local checked flag, with a getter and setter
 * for each field. AllFriendInfo builds these directly, and GetContactsInfo builds them through its
 * FriendsBean subclass, one per entry of a server list. Beyond the accessors, instances carry only
 * a toString that prints every field.
 */
package cn.garmevio.contacts.entity;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is text as sent by the server, even yes/no values such as is_birthday and
 * is_blocked, so callers compare strings rather than booleans.
 */
public class BaseUserInfo {
    /**
     * user_id
     * nickname
     * sex
     * user_icon
     * face_account
     * birthday
     * is_birthday
     * remark
     * contact_time
     * status
     * is_blocked
     * showName 显示名称
     */
    private String user_id;
    private String nickname;
    private String sex;
    private String user_icon;
    private String face_account;
    private String birthday;
    private String is_birthday;
    private String remark;
    private String status;
    private String is_blocked;
    /**
     * Filled by AllFriendInfo's decoder; GetContactsInfo's decoder does not read contact_time, so
     * it stays null on friends decoded there.
     */
    private String contact_time;
    private String showName;//显示名称
    /**
     * Both list decoders read medal and showName from each entry and treat them as required keys.
     */
    private String medal;
    private String has_send_birth_wish;

    public String getMedal() {
        return medal;
    }

    public void setMedal(String medal) {
        this.medal = medal;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getHas_send_birth_wish() {
        return has_send_birth_wish;
    }

    public void setHas_send_birth_wish(String has_send_birth_wish) {
        this.has_send_birth_wish = has_send_birth_wish;
    }

    /**
     * Not part of the server reply: the decoders here leave it at its default false, and only
     * setChecked changes it.
     */
    private boolean checked; //当选择生日愿望的时候 需要

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getUser_icon() {
        return user_icon;
    }

    public void setUser_icon(String user_icon) {
        this.user_icon = user_icon;
    }

    public String getFace_account() {
        return face_account;
    }

    public void setFace_account(String face_account) {
        this.face_account = face_account;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIs_birthday() {
        return is_birthday;
    }

    public void setIs_birthday(String is_birthday) {
        this.is_birthday = is_birthday;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getContact_time() {
        return contact_time;
    }

    public void setContact_time(String contact_time) {
        this.contact_time = contact_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(String is_blocked) {
        this.is_blocked = is_blocked;
    }

    /**
     * Prints every field, including the client-side checked flag, so a logged instance shows both
     * server data and selection state.
     */
    @Override
    public String toString() {
        return "BaseUserInfo{" +
                "user_id='" + user_id + '\'' +
                ", nickname='" + nickname + '\'' +
                ", sex='" + sex + '\'' +
                ", user_icon='" + user_icon + '\'' +
                ", face_account='" + face_account + '\'' +
                ", birthday='" + birthday + '\'' +
                ", is_birthday='" + is_birthday + '\'' +
                ", remark='" + remark + '\'' +
                ", status='" + status + '\'' +
                ", is_blocked='" + is_blocked + '\'' +
                ", contact_time='" + contact_time + '\'' +
                ", showName='" + showName + '\'' +
                ", medal='" + medal + '\'' +
                ", has_send_birth_wish='" + has_send_birth_wish + '\'' +
                ", checked=" + checked +
                '}';
    }

    public static BaseUserInfo decodeBaseEntityInfo(Context context, String string) {
        BaseUserInfo entity = null;
        if (string != null && string.length() > 0) {
            try {
                // only checks that the text parses; no entity is built
                new JSONObject(string);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return entity;
    }

}
