package my.Gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The frames of a GIF being made. Frames are kept as JPEG bytes; with a size set, each added
 * picture is scaled to it. With the cache on, a frame keeps the bytes it was made from
 * (srcBytes) beside the bytes that are drawn over later.
 */
public class GifFrameData
{
	protected final ArrayList<GifFrame> mFrames = new ArrayList<GifFrame>();
	protected final Object mSyncSignal = new Object();
	protected int mWidth;
	protected int mHeight;
	protected boolean mUseCache;

	public GifFrameData()
	{
	}

	public GifFrameData(int w, int h, boolean useCache)
	{
		mWidth = w;
		mHeight = h;
		mUseCache = useCache;
	}

	public void useCache(boolean useCache)
	{
		mUseCache = useCache;
	}

	public void addFrame(String pic, int t)
	{
		Bitmap bmp = BitmapFactory.decodeFile(pic);
		if(bmp != null)
		{
			addFrame(bmp, t);
			bmp.recycle();
		}
	}

	public void addFrame(byte[] jpg, int t)
	{
		if(jpg == null)
		{
			return;
		}
		if(mWidth > 0 && mHeight > 0)
		{
			Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
			if(bmp != null)
			{
				addFrame(bmp, t);
				bmp.recycle();
			}
			return;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpg, 0, jpg.length, opts);
		GifFrame frame = new GifFrame();
		frame.bytes = jpg;
		frame.srcBytes = mUseCache ? jpg : null;
		frame.width = opts.outWidth;
		frame.height = opts.outHeight;
		frame.time = t;
		addFrame(frame);
	}

	public void addFrame(Bitmap bmp, int t)
	{
		if(bmp == null)
		{
			return;
		}
		if(mWidth > 0 && mHeight > 0 && (bmp.getWidth() != mWidth || bmp.getHeight() != mHeight))
		{
			bmp = Bitmap.createScaledBitmap(bmp, mWidth, mHeight, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
		GifFrame frame = new GifFrame();
		frame.bytes = out.toByteArray();
		frame.srcBytes = mUseCache ? frame.bytes : null;
		frame.width = bmp.getWidth();
		frame.height = bmp.getHeight();
		frame.time = t;
		addFrame(frame);
	}

	public void addFrame(GifFrame frame)
	{
		synchronized(mSyncSignal)
		{
			mFrames.add(frame);
		}
	}

	public void delFrame(int index)
	{
		synchronized(mSyncSignal)
		{
			if(index >= 0 && index < mFrames.size())
			{
				mFrames.remove(index);
			}
		}
	}

	/**
	 * Replaces the frames with the picture of a GIF file (its first frame; the decoder of the
	 * platform gives no more).
	 */
	public void readGifData(String path)
	{
		clear();
		addFrame(path, 100);
	}

	public void clear()
	{
		synchronized(mSyncSignal)
		{
			mFrames.clear();
		}
	}

	public int getFrameCount()
	{
		synchronized(mSyncSignal)
		{
			return mFrames.size();
		}
	}
}
