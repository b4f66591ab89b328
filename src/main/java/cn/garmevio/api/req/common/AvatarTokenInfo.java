/*
 * Holds the reply to CommonReq.getAvatarToken, on top of BaseRespInfo's common fields, with Gson
 * mapping snake_case JSON keys onto the fields through SerializedName. The getters and setters
 * only read and write the fields.
 */
package cn.garmevio.api.req.common;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

public class AvatarTokenInfo extends BaseRespInfo {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_str")
    private String tokenStr;

    /**
     * Declared int, so a reply without expire_in leaves it at 0.
     */
    @SerializedName("expire_in")
    private int expireIn;

    /**
     * identify has no SerializedName, so Gson matches it to a JSON key spelled exactly identify,
     * and it stays 0 when that key is missing.
     */
    private int  identify;

    @SerializedName("access_key")
    private String accessKey;

    @SerializedName("file_name")
    private String fileName;

    @SerializedName("file_url")
    private String fileUrl;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getTokenStr() {
        return tokenStr;
    }

    public void setTokenStr(String tokenStr) {
        this.tokenStr = tokenStr;
    }

    public int getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(int expireIn) {
        this.expireIn = expireIn;
    }

    public int getIdentify() {
        return identify;
    }

    public void setIdentify(int identify) {
        this.identify = identify;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
