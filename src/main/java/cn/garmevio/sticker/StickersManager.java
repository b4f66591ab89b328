package cn.garmevio.sticker;

import cn.garmevio.face.PocoFace;
import cn.garmevio.resource.VideoFaceRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The face sticker in use (materialID, its parts by layer) and the last face found in the camera
 * picture (mOriPocoFace, in 0..1 frame coordinates), shared by the camera page and the GL stages.
 */
public class StickersManager
{
	private static final StickersManager s_instance = new StickersManager();

	public int materialID = -1;
	public PocoFace mOriPocoFace;
	private List<StickerEntity> mStickers = new ArrayList<StickerEntity>();

	public static StickersManager getInstance()
	{
		return s_instance;
	}

	public synchronized void setFaceData(PocoFace face)
	{
		mOriPocoFace = face;
	}

	/**
	 * Uses the sticker id (0 or a null res for none); false when it is already the one in use.
	 */
	public synchronized boolean setStickerRes(int id, VideoFaceRes res)
	{
		if(id == materialID)
		{
			return false;
		}
		materialID = id;
		List<StickerEntity> stickers = new ArrayList<StickerEntity>();
		HashMap<String, StickerEntity> map = res != null ? res.convert2MapDatas() : null;
		if(map != null)
		{
			for(StickerEntity entity : map.values())
			{
				if(!StickerType.Shape.typeName.equals(entity.m_subTypeName))
				{
					entity.resetAllState();
					stickers.add(entity);
				}
			}
			Collections.sort(stickers, new Comparator<StickerEntity>()
			{
				@Override
				public int compare(StickerEntity a, StickerEntity b)
				{
					return a.getLayer() - b.getLayer();
				}
			});
		}
		mStickers = stickers;
		return true;
	}

	/**
	 * The parts of the sticker in use, lowest layer first.
	 */
	public synchronized List<StickerEntity> getStickers()
	{
		return mStickers;
	}
}
