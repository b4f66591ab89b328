/*
 * Holds one sticker's layout values and its list of frame images, and steps through those frames
 * over time. Each call to checkIsNeedLoadNext may move mImgIndex forward, and loadBitmapByInterval
 * then decodes the image at that index. An image may be a resource id, an absolute file path or an
 * asset path. For action stickers, frames play only after setHasAction has flagged a face action.
 */
package cn.garmevio.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 贴纸类型实体类
 */
public class StickerEntity
{

	/**
	 * values 介绍json文件中的属性
	 */
	public int m_subType;
	public String m_subTypeName;
	public float m_scale;
	public float m_offsetX;
	public float m_offsetY;
	private int layer;
	public int m_tier;
	public int m_cutimg;
	public float m_control;
	public float[] m_interval;
	public Object[] m_imgs;
	public String[] url_imgs;
	public String m_action;
	public String shapeType; // 下载范围类型
	private boolean mIsActionRes; // 是否是表情动画素材;

	private static final String TAG = StickerEntity.class.getName();

	private int mImgIndex; // 贴纸图片索引

	/**
	 * Index whose interval was last loaded; -1 forces a reload on the next preview call.
	 */
	private int mLastImgIndex = -1; // 最后一张贴纸

	/**
	 * -1 means no interval has been loaded yet.
	 */
	private float mInterval = -1; // 固定间隔（动画的fps）（单位为秒）

	private float mMinInterval = (float) (0.05); // 帧率最小间隔（50ms）

	private long mFirstTime = -1; // 第一帧的时间

	/**
	 * Preview calls counted since the last frame switch.
	 */
	private int mTimeCount;

	private Context mContext;

	public void setContext(Context mContext)
	{
		this.mContext = mContext;
	}

	/**
	 * Puts playback back on the first image with no interval loaded and the action animation off.
	 */
	public void resetAllState()
	{
		mImgIndex = 0;
		mLastImgIndex = -1;
		mInterval = -1; // 固定间隔（动画的fps）
		mFirstTime = -1; // 第一帧的时间
		mHasAction = false;
		mAnimStart = false;
	}

	//标记是否有表情动作产生
	private boolean mHasAction;

	//表情图片循环动画开关(默认关);
	private boolean mAnimStart;

	public void setHasAction(boolean hasAction)
	{
		mHasAction = hasAction;
	}

	/**
	 * 利用时间检测是否切换到下一张
	 *
	 * @param isRecord 是否为录屏操作 true： 录屏 false： 预览
	 */
	public int checkIsNeedLoadNextByTimes(boolean isPreview, boolean isRecord)
	{
		if(m_imgs == null || m_imgs.length <= 0)
		{
			return mImgIndex;
		}
		if(isRecord)
		{
			// 录屏则不处理时间间隔
			return mImgIndex;
		}
		if(isPreview)
		{
			// With an interval of 0.05 s or less, every preview call advances one frame. A value
			// of -1 means the first call, which only loads an interval.
			if(mInterval <= mMinInterval)
			{
				mTimeCount = -1;
				if(mInterval != -1)
				{
					//执行换图片
					mImgIndex++;
					// The index wraps around: with 5 images, index 4 goes to 5 % 5 = 0.
					mImgIndex = mImgIndex % m_imgs.length;
				}
			}
			else
			{
				// 执行下一个（第一帧不延迟）
				if(mTimeCount >= (int) (mInterval / mMinInterval) - 1
						&& (mFirstTime == -1 || !(System.currentTimeMillis() - mFirstTime < (mInterval - mMinInterval) * 1000)))
				{
					mTimeCount = -1;
					mImgIndex++;
					mImgIndex = mImgIndex % m_imgs.length;
				}
			}
		}
		if(mIsActionRes) //表情动作动画
		{
			// Playback starts when index 0 is reached with an action flagged. It stops only after
			// a full loop ends, when the previous frame was the last one and the action has
			// cleared.
			if(mImgIndex == 0)
			{
				//防止动画开启后，中间没释放，直接进来是这样
				if(mHasAction && !mAnimStart)
				{
					//开启动画
					mAnimStart = true;
				}
				else if(!mHasAction && mAnimStart && mLastImgIndex == m_imgs.length - 1) //整个循环完毕，最后一帧图片的切换
				{
					//中途结束动画之后，结束代码执行一遍后，在将动画开关关闭；
					mAnimStart = false;
				}
			}
			// While not animating, the sticker stays on frame 0.
			if(!mAnimStart) //不动画，就拿第一帧
			{
				mImgIndex = 0;
				mInterval = -1;
				return mImgIndex;
			}
		}
		if(isPreview)
		{
			if(mImgIndex != mLastImgIndex)
			{
				// m_interval is read by image index in seconds, so it needs at least as many
				// entries as m_imgs.
				mInterval = m_interval[mImgIndex];
				mFirstTime = System.currentTimeMillis();
				mLastImgIndex = mImgIndex;
			}
			// 增加时间
			mTimeCount++;
		}

		return mImgIndex;
	}

	/**
	 * 检测是否是下一张贴纸
	 *
	 * @param isPreview true:预览 false:录像
	 */
	public int checkIsNeedLoadNext(boolean isPreview, boolean isRecord)
	{
		return checkIsNeedLoadNextByTimes(isPreview, isRecord);
	}

	/**
	 * 检测是否是下一张贴纸(预览)
	 *
	 * @param isPreview true:预览 false:录像
	 */
	public int checkIsNeedLoadNext(boolean isPreview)
	{
		return checkIsNeedLoadNext(isPreview, false);
	}

	public int getCurrentIndex()
	{
		return mImgIndex;
	}

	/**
	 * 根据帧率加载下一张Bitmap
	 * @param context
	 * @return
	 */
	public Bitmap loadBitmapByInterval(Context context)
	{
		Object res = getNextSticker(mImgIndex);
		if(res != null)
		{
			// Stored because asset decoding in getAssetsBitmap reads mContext rather than the
			// argument.
			this.mContext = context;
			return getBitmap(context, res);
		}
		return null;
	}

	/**
	 * 获取下一个素材
	 *
	 * @return
	 */
	public Object getNextSticker(int index)
	{
		//还是老样子，两种情况，string 和int
		if(m_imgs != null && index > -1 && index < m_imgs.length)
		{
			return m_imgs[index];
		}
		return null;
	}

	/**
	 * 根据源类型，获取bitmap
	 *
	 * @param res
	 *
	 * @return
	 */
	private Bitmap getBitmap(Context context, Object res)
	{
		Bitmap result = null;
		if(res instanceof Integer)
		{
			result = BitmapFactory.decodeResource(context.getResources(), (Integer) res);
		}
		else if(res instanceof String && res != null && !res.toString().trim().equals(""))
		{
			String path = res.toString();
			// A leading "/" marks an absolute file path; anything else is opened relative to the
			// assets folder.
			if(path.startsWith("/"))
			{
				result = BitmapFactory.decodeFile(path);
			}
			else
			{
				result = getAssetsBitmap(path);
			}
		}
		return result;
	}

	/**
	 * 获取assets图片
	 *
	 * @param path
	 *
	 * @return
	 */
	private Bitmap getAssetsBitmap(String path)
	{
		Bitmap result = null;
		if(mContext != null)
		{
			try
			{
				InputStream is = mContext.getAssets().open(path);
				result = BitmapFactory.decodeStream(is);
				is.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	public Object[] getImgs()
	{
		return m_imgs;
	}

	public void setScale(float scale)
	{
		// A scale of zero or below falls back to 1.
		this.m_scale = (scale <= 0) ? 1 : scale;
	}

	public float getScale()
	{
		if(m_scale <= 0)
		{
			m_scale = 1;
		}
		return m_scale;
	}

	public void setTransX(float action_x)
	{
		m_offsetX = action_x;
	}

	public float getTransX()
	{
		return m_offsetX;
	}

	public void setTransY(float action_y)
	{
		m_offsetY = action_y;
	}

	public float getTransY()
	{
		return m_offsetY;
	}

	public int getLayer()
	{
		return layer;
	}

	public void setLayer(int layer)
	{
		this.layer = layer;
	}

	public void setTier(int tier)
	{
		this.m_tier = tier;
	}

	public int getTier()
	{
		return m_tier;
	}

	public void setCutimg(int cutimg)
	{
		this.m_cutimg = cutimg;
	}

	public int getCutimg()
	{
		return m_cutimg;
	}

	public void setMinScale(float minScale)
	{
		this.m_control = minScale;
	}

	public float getMinScale()
	{
		return this.m_control;
	}

	public void setAction(String action)
	{
		this.m_action = action;
		this.mIsActionRes = !TextUtils.isEmpty(action);
	}

	public String getAction()
	{
		return m_action;
	}

	public void setIsActionRes(boolean isActionRes)
	{
		mIsActionRes = isActionRes;
	}

	public boolean isActionRes()
	{
		// Recomputed from m_action, which overrides any value given to setIsActionRes.
		mIsActionRes = !TextUtils.isEmpty(m_action);
		return mIsActionRes;
	}

	@Override
	public String toString()
	{
		return "StickerEntity{" + "scale=" + m_scale + ", transX=" + m_offsetX + ", transY=" + m_offsetY + ", layer=" + layer + ", tier=" + m_tier + ", cutimg=" + m_cutimg + ", minScale=" + m_control + ", imgSize=" + (m_imgs == null ? 0 : m_imgs.length) + ", fpsSize=" + (m_interval == null ? 0 : m_interval.length) + '}';
	}

}
