/*
 * Holds the reply to the OSS upload-token request made by CommonReq.getAliyunToken, on top of the
 * common reply fields of BaseRespInfo. Gson maps the snake_case JSON keys onto these fields
 * through SerializedName. The getters and setters only read and write the fields, and nothing here
 * checks or converts a value. So expireIn stays text, and either list stays null when its key is
 * absent.
 */
package cn.garmevio.api.req.common;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AliyunInfo extends BaseRespInfo {

    @SerializedName("access_key_id")
    private String accessKeyId;

    @SerializedName("access_key_secret")
    private String accessKeySecret;

    @SerializedName("security_token")
    private String securityToken;

    @SerializedName("bucket_name")
    private String bucketName;

    /**
     * expire_in is kept as a String here, while AvatarTokenInfo maps the same key to an int.
     */
    @SerializedName("expire_in")
    private String expireIn;

    @SerializedName("endpoint")
    private String endPoint;

    @SerializedName("img_endpoint")
    private String imgEndPoint;

    /**
     * Both list fields keep the List that Gson built, and the getters return that same list, so a
     * caller that changes it changes this object.
     */
    @SerializedName("file_base_name_arr")
    private List<String> fileBaseNameList;

    @SerializedName("file_base_name_url_arr")
    private List<String> fileBaseNameUrlList;

    @Override
    public String toString() {
        // accessKeySecret and securityToken are printed as "***" whenever they are non-null, and
        // as null when absent. A log line therefore shows whether they arrived without showing
        // their text, while accessKeyId and the other fields are printed as received.
        return "AliyunInfo{" +
                "accessKeyId='" + accessKeyId + '\'' +
                ", accessKeySecret='" + (accessKeySecret == null ? null : "***") + '\'' +
                ", securityToken='" + (securityToken == null ? null : "***") + '\'' +
                ", bucketName='" + bucketName + '\'' +
                ", expireIn='" + expireIn + '\'' +
                ", endPoint='" + endPoint + '\'' +
                ", imgEndPoint='" + imgEndPoint + '\'' +
                ", fileBaseNameList=" + fileBaseNameList +
                ", fileBaseNameUrlList=" + fileBaseNameUrlList +
                '}';
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getExpireIn() {
        return expireIn;
    }

    public void setExpireIn(String expireIn) {
        this.expireIn = expireIn;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getImgEndPoint() {
        return imgEndPoint;
    }

    public void setImgEndPoint(String imgEndPoint) {
        this.imgEndPoint = imgEndPoint;
    }

    public List<String> getFileBaseNameList() {
        return fileBaseNameList;
    }

    public void setFileBaseNameList(List<String> fileBaseNameList) {
        this.fileBaseNameList = fileBaseNameList;
    }

    public List<String> getFileBaseNameUrlList() {
        return fileBaseNameUrlList;
    }

    public void setFileBaseNameUrlList(List<String> fileBaseNameUrlList) {
        this.fileBaseNameUrlList = fileBaseNameUrlList;
    }
}
