/*
 * Adds two edits to inherited GIF frame storage. The first stamps drawable resources onto the
 * frames. The second grows or shrinks a one-frame GIF to match an animation or overlay length.
 * Each public add, delete, load and clear override stores the resulting count in mOrgFrameCount.
 * The padding and trimming here go through the super methods, so that count keeps the caller's
 * value. Edited bitmaps return to their frame as JPEG bytes through makeFrame.
 */
package my.Gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class GifFrameMgr extends GifFrameData
{

	//Attribute
	private GifPhotoFrame mPhotoFrame;
	/**
	 * Count from the last public add, delete, load or clear; resizing done in this class leaves it
	 * unchanged.
	 */
	private int mOrgFrameCount = 0;

	//init
	public GifFrameMgr()
	{
		super.useCache(true);
	}

	public GifFrameMgr(int w, int h)
	{
		super(w, h, true);
	}

	//override this method in order to record original frame count for adjust photo frame array
	@Override
	public void addFrame(String pic, int t)
	{
		super.addFrame(pic, t);
		mOrgFrameCount = super.getFrameCount();
	}

	@Override
	public void addFrame(byte[] jpg, int t)
	{
		super.addFrame(jpg, t);
		mOrgFrameCount = super.getFrameCount();
	}

	@Override
	public void addFrame(Bitmap bmp, int t)
	{
		super.addFrame(bmp, t);
		mOrgFrameCount = super.getFrameCount();
	}

	@Override
	public void addFrame(GifFrame frame)
	{
		super.addFrame(frame);
		mOrgFrameCount = super.getFrameCount();
	}

	@Override
	public void delFrame(int index)
	{
		super.delFrame(index);
		mOrgFrameCount = super.getFrameCount();
	}

	@Override
	public void readGifData(String path)
	{
		super.readGifData(path);
		mOrgFrameCount = super.getFrameCount();
	}

	@Override
	public void clear()
	{
		super.clear();
		mOrgFrameCount = 0;
	}

	// end

	public void attachAnimation(Resources res, int[] drawIds)
	{
		// add or del frames if the template's animation count changed
		if(mOrgFrameCount == 1)
		{
			// Only a GIF that began with one frame is resized. With cur=1 and three drawables, two
			// copies of the last frame are appended. With cur=5 and three drawables, the last two
			// frames are dropped.
			int cur = super.getFrameCount();
			GifFrame f;
			if(drawIds != null)
			{
				int ani = drawIds.length;
				if(cur < ani)
				{
					for(int i = cur; i < ani; ++i)
					{
						f = mFrames.get(i-1);
						// The copy shares the byte array, but makeFrame later assigns a new array,
						// so drawing on one copy leaves the others alone.
						GifFrame mf = new GifFrame();
						mf.bytes = f.bytes;
						mf.height = f.height;
						mf.width = f.width;
						mf.srcBytes = f.srcBytes;
						mf.time = f.time;
						super.addFrame(mf);
					}
				}
				else if(cur > mOrgFrameCount)
				{
					ani = cur - ani;
					for(int i = 0; i < ani; ++i)
					{
						super.delFrame(mFrames.size()-1);
					}
				}
			}
			else
			{
				if(cur > mOrgFrameCount)
				{
					int ani = cur - mOrgFrameCount;
					for(int i = 0; i < ani; ++i)
					{
						super.delFrame(mFrames.size()-1);
					}
				}
			}
		}

		// add animation to gif
		if(drawIds!=null)
		{
			Bitmap bmp;
			Canvas canvas;
			// One GifFrame object may sit at several positions; this list keeps any such object
			// from being drawn on twice.
			ArrayList<GifFrame> ignores = new ArrayList<GifFrame>();
			GifFrame frame;
			boolean has;
			ignores.clear();
			int frameCount = mFrames.size();
			int aniCount = drawIds.length;
			for (int i = 0; i < frameCount; i++) {
					has = true;
					frame = mFrames.get(i);
					for (int j = 0, s = ignores.size(); j < s; j++) {
						if (frame == ignores.get(j)) {
							has = false;
							break;
						}
					}
					if (has) {
						bmp = BitmapFactory.decodeByteArray(frame.bytes, 0, frame.bytes.length);
						bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
						canvas = new Canvas(bmp);
						canvas.setDrawFilter(new PaintFlagsDrawFilter( 0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 抗锯齿和高精度图像
						// Drawable i modulo the drawable count is stretched over the whole frame,
						// so two drawables and five frames give frames 0, 2 and 4 the first one.
						canvas.drawBitmap(BitmapFactory.decodeResource(res, drawIds[i % aniCount]), null, new Rect(0, 0, frame.width, frame.height), null);
						makeFrame(frame, bmp);
						bmp.recycle();
						ignores.add(frame);
					}
				}
		}
	}

	/**
	 * With more than one original frame, this only stores the overlay. Otherwise it pads by
	 * re-adding the preceding frame object, or trims from the end, until the count reaches
	 * frame.frames.size(). A null overlay trims back to the original count.
	 */
	public void setPhotoFrame(GifPhotoFrame frame)
	{
		if(mOrgFrameCount > 1)
		{
			//如果有多帧的内容，暂时不考虑使用多帧的相框
			mPhotoFrame = frame;
		}
		else
		{
			int cur = super.getFrameCount();
			if(frame != null)
			{
				int pic = frame.frames.size();
				if(cur < pic)
				{
					for(int i = cur; i < pic; ++i)
					{
						super.addFrame(mFrames.get(i-1));
					}
				}
				else if(cur > mOrgFrameCount)
				{
					pic = cur - pic;
					for(int i = 0; i < pic; ++i)
					{
						super.delFrame(mFrames.size()-1);
					}
				}
			}
			else
			{
				if(cur > mOrgFrameCount)
				{
					int pic = cur - mOrgFrameCount;
					for(int i = 0; i < pic; ++i)
					{
						super.delFrame(mFrames.size()-1);
					}
				}
			}
			mPhotoFrame = frame;
		}
	}
	public GifPhotoFrame getPhotoFrame()
	{
		return mPhotoFrame;
	}

	/**
	 * Encodes at JPEG quality 80 and swaps dst.bytes under the inherited mSyncSignal lock.
	 */
	private void makeFrame(GifFrame dst, Bitmap bmp)
	{
		ByteArrayOutputStream jpgStream = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, jpgStream);
		byte[] buffer = jpgStream.toByteArray();
		try {
			jpgStream.close();
		} catch (IOException e) {
		}

		synchronized(mSyncSignal)
		{
			dst.bytes = buffer;
		}
	}

}
