/*
 * Holds one folder's fields as strings copied from a decoded folder-list response, and turns the
 * stored add and update timestamps, counted in seconds, into year-month-day date text. It is
 * Serializable because FolderInfos writes whole lists of these objects to a file.
 */
package cn.garmevio.storage2.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FolderInfo implements Serializable {
    /**
     * Matches the value in FolderInfos; changing it makes files written earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 20160613;
    public String mAddTime;
    public String mFolderId;
    public String mUserId;
    public String mFolderName;
    public String mPhotoCount;
    public String mCoverImgUrl;
    public String mSummary;
    public String mUpdateTime;
    public String mSize;
    public String mCatId;

    /**
     * Long.valueOf throws NumberFormatException when mAddTime is null or not numeric, so call this
     * only after decode has set the field. The value is multiplied by 1000 to get milliseconds.
     * For example, "86400" becomes 86400000 ms, which prints as 1970年01月02日 in a UTC default zone.
     */
    public String getAddTime() {
        // A new formatter is built on each call, and it uses the default time zone of the device.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        String d = simpleDateFormat.format(new Date(Long.valueOf(mAddTime)*1000));

        return d;
    }

    public String getUpdateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        // Same seconds-to-milliseconds conversion as getAddTime, and it fails the same way on a
        // null or non-numeric value.
        String d = simpleDateFormat.format(new Date(Long.valueOf(mUpdateTime) * 1000));

        return d;
    }

    @Override
    public String toString() {
        return "FolderInfo{" +
                "mAddTime='" + mAddTime + '\'' +
                ", mFolderId='" + mFolderId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mFolderName='" + mFolderName + '\'' +
                ", mPhotoCount='" + mPhotoCount + '\'' +
                ", mCoverImgUrl='" + mCoverImgUrl + '\'' +
                ", mSummary='" + mSummary + '\'' +
                ", mUpdateTime='" + mUpdateTime + '\'' +
                ", mSize='" + mSize + '\'' +
                ", mCatId='" + mCatId + '\'' +
                '}';
    }
}
