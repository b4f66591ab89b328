/*
 * Plain data holder for one album entry, image or video, carrying its ids, several address
 * variants, size, selection and local flags, add time, duration and a server parse status. Every
 * field is set and read only through plain getters and setters, with no validation or derived
 * values.
 */
package cn.garmevio.album.model;

public class PhotoInfo {

    /** 图片的id*/
    private String mId;
    /** 图集的id*/
    private String mFolderId;
    /** 是否选中*/
    private boolean mSelect;
    /** 图片地址*/
    private String mUrl;
    /** 缩略图地址*/
    private String mCoverUrl;
    /** 图片大小*/
    private String mVolume;
    /** 原图地址*/
    private String mSourceUrl;
    /** 大图地址*/
    private String mBigUrl;
    /** 是否是本地图片*/
    private boolean mLocal;
    /** 添加时间*/
    private long mAddTime;
    /** 是否是视频*/
    private boolean mVideo;

    private int mDuration;
    /** 服务端是否解析成功*/
    private int mDownload;

    /**
     * Status codes 0, 1 and 2. Nothing in this class ties them to mDownload, because setDownload
     * accepts any int. They differ from DownloadVideoService's broadcast codes, where FINISH is 2
     * and FAIL is 1, so values from the two sets cannot be compared directly.
     */
    public static final int PROGRESS = 0;
    public static final int FINISH = 1;
    public static final int FAIL = 2;


    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        mCoverUrl = coverUrl;
    }

    public String getVolume() {
        return mVolume;
    }

    public void setVolume(String volume) {
        mVolume = volume;
    }

    public String getBigUrl() {
        return mBigUrl;
    }

    public void setBigUrl(String bigUrl) {
        mBigUrl = bigUrl;
    }

    public String getSourceUrl() {
        return mSourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        mSourceUrl = sourceUrl;
    }

    /**
     * Selection is UI state kept on the model itself. It is false until setSelect is called.
     */
    public boolean isSelect() {
        return mSelect;
    }

    public void setSelect(boolean select) {
        mSelect = select;
    }

    public String getFolderId() {
        return mFolderId;
    }

    public void setFolderId(String folderId) {
        mFolderId = folderId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * False by default, so an entry counts as non-local unless a caller marks it.
     */
    public boolean isLocal() {
        return mLocal;
    }

    public void setLocal(boolean local) {
        mLocal = local;
    }

    /**
     * Returned exactly as stored. This class sets no unit or time base for the value.
     */
    public long getAddTime() {
        return mAddTime;
    }

    public void setAddTime(long addTime) {
        mAddTime = addTime;
    }

    public boolean isVideo() {
        return mVideo;
    }

    public void setVideo(boolean video) {
        mVideo = video;
    }

    /**
     * Returns the raw int given to setDownload, which is 0 until set and equal to PROGRESS.
     */
    public int getDownload() {
        return mDownload;
    }

    public void setDownload(int download) {
        mDownload = download;
    }

    /**
     * Stored and returned as is. No unit is fixed here.
     */
    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }
}
