/*
 * Mutable holder for one image entry, holding its local path, name, target album name, size
 * string, selection and save flags, a float progress, numeric ids, and user id and access token
 * strings. Every field is read and written only through plain accessors.
 */
package cn.garmevio.album.model;

public class TransportImgInfo {
	private int mId;
	private String mImgPath;

	private String mImgName;
	private String mToAlbumName;
	private String mImgVolume;

	/**
	 * Both flags start false.
	 */
	private boolean mSelect;
	private boolean mSave;

	/**
	 * Any float is accepted, and no range is enforced here.
	 */
	private float mProgress;
	private int mAcid;

	public String getImgPath() {
		return mImgPath;
	}

	public void setImgPath(String imgPath) {
		mImgPath = imgPath;
	}

	public String getImgName() {
		return mImgName;
	}

	public void setImgName(String imgName) {
		mImgName = imgName;
	}

	public String getToAlbumName() {
		return mToAlbumName;
	}

	public void setToAlbumName(String toAlbumName) {
		mToAlbumName = toAlbumName;
	}

	public String getImgVolume() {
		return mImgVolume;
	}

	public void setImgVolume(String imgVolume) {
		mImgVolume = imgVolume;
	}

	public boolean isSelect() {
		return mSelect;
	}

	public void setSelect(boolean select) {
		mSelect = select;
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		mProgress = progress;
	}

	public int getAcid() {
		return mAcid;
	}

	public void setAcid(int acid) {
		mAcid = acid;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		mId = id;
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

	public boolean isLocal() {
		return mLocal;
	}

	public void setLocal(boolean local) {
		mLocal = local;
	}

	public boolean isSave() {
		return mSave;
	}

	public void setSave(boolean save) {
		mSave = save;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String userId) {
		mUserId = userId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	/**
	 * Kept exactly as passed, with no check.
	 */
	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * These fields are declared after the accessors. Java allows members in any order, so the
	 * getters above compile against them.
	 */
	private String mFolderId;
	private String mUrl;
	private boolean mLocal;
	private String  mUserId;
	private String  mAccessToken;
	/**
	 * The only field without the m prefix, so setTime needs this.time because its parameter
	 * shadows the field.
	 */
	private long time;
}
