/*
 * Describes one downloadable video-face resource made of sub-stickers: it lists the files to
 * download, reads the saved paths back, and turns its sub-stickers into a map keyed by sticker
 * type name. OnBuildPath and OnBuildData share one slot layout, with the thumbnail at index 0
 * followed by every sub-sticker image in array order, so both must walk m_res the same way.
 * OnDownloadComplete records a fully downloaded item at the front of VideoFaceResMgr.m_sdcardArr
 * and writes that list out.
 */
package cn.garmevio.resource;

import android.text.TextUtils;

import cn.garmevio.sticker.StickerEntity;
import cn.garmevio.sticker.StickerType;

import java.io.File;
import java.util.HashMap;

public class VideoFaceRes extends BaseRes
{
	/**
	 * Cache that convert2MapDatas fills on its first call with a non-empty m_res; later changes to
	 * m_res are not reflected in it.
	 */
	private HashMap<String, StickerEntity> mStickers = null;
	public String m_size;
	public SubFaceRes[] m_res;
	public String m_tjLink;

	public VideoFaceRes()
	{
		super(ResType.VIDEO_FACE.GetValue());
	}

	/**
	 * A non-empty m_subTypeName takes precedence over the numeric m_subType, subtypes matching no
	 * case are left out, and a later sub-sticker of the same type replaces an earlier one. If
	 * m_res is null or empty the method returns null and tries again on the next call.
	 */
	public HashMap<String, StickerEntity> convert2MapDatas() {
		HashMap<String, StickerEntity> result = null;
		if (mStickers != null) {
			result = mStickers;
		} else {
			if (m_res != null && m_res.length > 0) {
				mStickers = new HashMap<>();
				for (int i = 0; i < m_res.length; i++) {
					SubFaceRes subFaceRes = m_res[i];
					if(subFaceRes != null){
						StickerType stickerType = null;
						if (!TextUtils.isEmpty(subFaceRes.m_subTypeName)) {
							stickerType = StickerType.getTypeByName(subFaceRes.m_subTypeName);
						} else {
							switch (subFaceRes.m_subType) {
								case SubFaceRes.TYPE_SHOULDER:
									stickerType = StickerType.Shoulder;
									break;
								case SubFaceRes.TYPE_HEAD:
									stickerType = StickerType.Head;
									break;
								case SubFaceRes.TYPE_EYE:
									stickerType = StickerType.Eye;
									break;
								case SubFaceRes.TYPE_NOSE:
									stickerType = StickerType.Nose;
									break;
								case SubFaceRes.TYPE_MOUTH:
									stickerType = StickerType.Mouth;
									break;
								case SubFaceRes.TYPE_SHAPE:
									stickerType = StickerType.Shape;
									break;
								case SubFaceRes.TYPE_FACE:
									stickerType = StickerType.Face;
									break;
								case SubFaceRes.TYPE_FRAME:
									stickerType = StickerType.Frame;
									break;
								case SubFaceRes.TYPE_FOREGROUND:
									stickerType = StickerType.Foreground;
									break;
							}
						}
						if (stickerType != null) {
							// Each kept sub-sticker's layer is set from its type before it is
							// stored.
							subFaceRes.setLayer(stickerType.layer);
							mStickers.put(stickerType.typeName, subFaceRes);
						}
					}
				}
			}
			result = mStickers;
		}
		return result;
	}
	
	@Override
	public void OnBuildPath(DownloadTaskThread.DownloadItem item)
	{
		if(item != null)
		{
			//修复材料信息
			if(m_res != null)
			{
				int len = m_res.length;
				for(int i = 0; i < len; i++)
				{
					SubFaceRes temp = m_res[i];
					if(temp != null)
					{
						if(temp.url_imgs != null)
						{
							// Resized so that OnBuildData has one slot for each image url; an
							// array of matching length is kept as it is.
							if(temp.m_imgs == null || temp.m_imgs.length != temp.url_imgs.length)
							{
								temp.m_imgs = new Object[temp.url_imgs.length];
							}
						}
					}
				}
			}
			
			// Example: with m_onlyThumb false and two sub-stickers holding 2 and 3 urls, there are
			// 6 slots: thumbnail at 0, the first sub-sticker at 1 and 2, the second at 3 to 5.
			int resLen = 1;
			if(!item.m_onlyThumb && m_res != null)
			{
				int len = m_res.length;
				for(int i = 0; i < len; i++)
				{
					SubFaceRes temp = m_res[i];
					if(temp != null && temp.url_imgs != null)
					{
						resLen += temp.url_imgs.length;
					}
				}
			}
			item.m_paths = new String[resLen];
			item.m_urls = new String[resLen];
			
			String name = DownloadMgr.GetImgFileName(url_thumb);
			String parentPath = GetSaveParentPath() + File.separator + m_id;
			File file = new File(parentPath);
			if(!file.exists())
			{
				file.mkdirs();
			}
			
			// An empty file name leaves slot 0 null, and OnBuildData then skips it.
			if(name != null && name.length() > 0)
			{
				item.m_paths[0] = parentPath + File.separator + name;
				item.m_urls[0] = url_thumb;
			}
			if(!item.m_onlyThumb)
			{
				int index = 1;
				if(m_res != null)
				{
					int len = m_res.length;
					for(int i = 0; i < len; i++)
					{
						SubFaceRes temp = m_res[i];
						if(temp != null && temp.url_imgs != null)
						{
							int len2 = temp.url_imgs.length;
							for(int j = 0; j < len2; j++)
							{
								name = DownloadMgr.GetImgFileName(temp.url_imgs[j]);
								if(name != null && name.length() > 0)
								{
									item.m_paths[index] = parentPath + File.separator + name;
									item.m_urls[index] = temp.url_imgs[j];
								}
								// Advances even when the name is empty, so later images stay in
								// the slots OnBuildData expects.
								index++;
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public void OnBuildData(DownloadTaskThread.DownloadItem item)
	{
		if(item != null && item.m_urls.length > 0)
		{
			if(item.m_onlyThumb)
			{
				if(item.m_paths.length > 0)
				{
					if(item.m_paths[0] != null)
					{
						m_thumb = item.m_paths[0];
					}
				}
			}
			else
			{
				int index = 0;
				// A null slot leaves the earlier thumbnail or image path in place.
				if(item.m_paths[index] != null)
				{
					m_thumb = item.m_paths[index];
				}
				index++;
				if(m_res != null)
				{
					int len = m_res.length;
					for(int i = 0; i < len; i++)
					{
						SubFaceRes temp = m_res[i];
						if(temp != null && temp.url_imgs != null)
						{
							int len2 = temp.url_imgs.length;
							for(int j = 0; j < len2; j++)
							{
								if(item.m_paths[index] != null)
								{
									temp.m_imgs[j] = item.m_paths[index];
								}
								index++;
							}
						}
					}
				}
				//下载完成后更新资源类型
				if(m_type == 4)
				{
					// Only a full download changes the type; a thumbnail-only download leaves it
					// as it was.
					m_type = 2;
				}
			}
		}
	}
	
	@Override
	public String GetSaveParentPath()
	{
		return DownloadMgr.VIDEO_FACE_PATH;
	}
	
	@Override
	public void OnDownloadComplete(DownloadTaskThread.DownloadItem item, boolean is_net)
	{
		if(!item.m_onlyThumb)
		{
			if(is_net)
			{
				// After a network download, any entry with the same id is replaced and this item
				// moves to the front; otherwise the item is added only when its id is absent.
				if(VideoFaceResMgr.m_sdcardArr != null)
				{
					ResourceMgr.AddVideoFaceId(m_id);
					BaseResMgr.DeleteItem(VideoFaceResMgr.m_sdcardArr, m_id);
					VideoFaceResMgr.m_sdcardArr.add(0, this);
					VideoFaceResMgr.WriteSDCardResArr(VideoFaceResMgr.m_sdcardArr);
				}
			}
			else
			{
				if(VideoFaceResMgr.m_sdcardArr != null)
				{
					int pos = BaseResMgr.HasItem(VideoFaceResMgr.m_sdcardArr, m_id);
					if(pos < 0)
					{
						ResourceMgr.AddVideoFaceId(m_id);
						VideoFaceResMgr.m_sdcardArr.add(0, this);
						VideoFaceResMgr.WriteSDCardResArr(VideoFaceResMgr.m_sdcardArr);
					}
				}
			}
		}
	}
	
	/**
	 * Sub-sticker whose type constants convert2MapDatas maps to sticker types when no type name is
	 * given.
	 */
	public static class SubFaceRes extends StickerEntity{
		public static final int TYPE_HEAD = 1;
		public static final int TYPE_EYE = 2;
		public static final int TYPE_NOSE = 4;
		public static final int TYPE_MOUTH = 8;
		public static final int TYPE_SHOULDER = 16;
		public static final int TYPE_FOREGROUND = 32;
		public static final int TYPE_FRAME = 64;
		public static final int TYPE_FACE = 96;
		public static final int TYPE_SHAPE = 128;
	}
}
