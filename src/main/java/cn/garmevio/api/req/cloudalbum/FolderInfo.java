/*
 * Gson fills these fields from the JSON keys named in the SerializedName annotations, next to the
 * inherited status fields, and only getters are given, so the values come from parsing alone.
 */
package cn.garmevio.api.req.cloudalbum;

import cn.garmevio.api.BaseRespInfo;

import com.google.gson.annotations.SerializedName;

/**
 * One cloud album folder, as the folder list and the folder update answer it.
 */
public class FolderInfo extends BaseRespInfo
{
	@SerializedName("folder_id")
	private String folderId;
	@SerializedName("cat_id")
	private String catId;
	private String name;
	private String summary;
	@SerializedName("cover_img_url")
	private String coverImgUrl;
	/**
	 * When is_open is missing from the answer, the field keeps its default, false.
	 */
	@SerializedName("is_open")
	private boolean open;

	public String getFolderId()
	{
		return folderId;
	}

	public String getCatId()
	{
		return catId;
	}

	public String getName()
	{
		return name;
	}

	public String getSummary()
	{
		return summary;
	}

	public String getCoverImgUrl()
	{
		return coverImgUrl;
	}

	public boolean isOpen()
	{
		return open;
	}
}
