package cn.garmevio.album.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Shows pictures (web addresses, file paths, drawable ids) in image views through the shared
 * image loader, with its memory and disk caches; GIFs play.
 */
public class ImageLoaderUtils
{
	public interface LoadImageCallback
	{
		void imageLoadedSuccesfully();

		void failToLoad();
	}

	/**
	 * Sets the image loader up, unless the app has done so already.
	 */
	public static void init(Context context)
	{
		if(!ImageLoader.getInstance().isInited())
		{
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/**
	 * Empties the memory cache.
	 */
	public static void releaseMemory()
	{
		if(ImageLoader.getInstance().isInited())
		{
			ImageLoader.getInstance().clearMemoryCache();
		}
	}

	/** A file path becomes a file:// address; other addresses stay. */
	protected static String Uri(String url)
	{
		if(url != null && url.startsWith("/"))
		{
			return "file://" + url;
		}
		return url;
	}

	protected static DisplayImageOptions.Builder Options(boolean memory, boolean disk)
	{
		return new DisplayImageOptions.Builder().cacheInMemory(memory).cacheOnDisk(disk).bitmapConfig(Bitmap.Config.ARGB_8888);
	}

	protected static SimpleImageLoadingListener Listener(final ImageView view, final ImageView.ScaleType scaleType, final LoadImageCallback cb)
	{
		return new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage)
			{
				if(scaleType != null)
				{
					view.setScaleType(scaleType);
				}
				if(cb != null)
				{
					cb.imageLoadedSuccesfully();
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason)
			{
				if(cb != null)
				{
					cb.failToLoad();
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View v)
			{
				if(cb != null)
				{
					cb.failToLoad();
				}
			}
		};
	}

	public static void displayImage(String url, ImageView view)
	{
		ImageLoader.getInstance().displayImage(Uri(url), view, Options(true, true).build());
	}

	/**
	 * defaultRes shows while loading and when the picture can't be had.
	 */
	public static void displayImage(String url, ImageView view, int defaultRes)
	{
		ImageLoader.getInstance().displayImage(Uri(url), view, Options(true, true).showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).build());
	}

	public static void displayImage(int resId, ImageView view)
	{
		ImageLoader.getInstance().displayImage("drawable://" + resId, view, Options(true, false).build());
	}

	/**
	 * The view takes scaleType once the picture has come.
	 */
	public static void displayImage(String url, ImageView view, ImageView.ScaleType scaleType, LoadImageCallback cb)
	{
		ImageLoader.getInstance().displayImage(Uri(url), view, Options(true, true).build(), Listener(view, scaleType, cb));
	}

	/**
	 * loadingRes shows while loading; the view takes scaleType once the picture has come.
	 */
	public static void displayImage(String url, ImageView view, int loadingRes, ImageView.ScaleType scaleType, LoadImageCallback cb)
	{
		ImageLoader.getInstance().displayImage(Uri(url), view, Options(true, true).showImageOnLoading(loadingRes).build(), Listener(view, scaleType, cb));
	}

	/**
	 * Whether the picture is kept in the memory and disk caches is chosen by the caller.
	 */
	public static void displayImage(String url, ImageView view, ImageView.ScaleType scaleType, boolean cacheInMemory, boolean cacheOnDisk)
	{
		ImageLoader.getInstance().displayImage(Uri(url), view, Options(cacheInMemory, cacheOnDisk).build(), Listener(view, scaleType, null));
	}

	public static void displayGif(String url, ImageView view)
	{
		displayGif(url, view, 0, 0, null, null);
	}

	/**
	 * Shows a GIF (address or file path), playing where the system can (Android 9 and later;
	 * else its first frame). loadingRes shows while loading, failRes when it can't be had (0:
	 * none); the view takes scaleType when it is not null.
	 */
	public static void displayGif(final String url, final ImageView view, int loadingRes, final int failRes, final ImageView.ScaleType scaleType, final LoadImageCallback cb)
	{
		DisplayImageOptions.Builder options = Options(true, true);
		if(loadingRes != 0)
		{
			options.showImageOnLoading(loadingRes);
		}
		if(failRes != 0)
		{
			options.showImageForEmptyUri(failRes).showImageOnFail(failRes);
		}
		final String uri = Uri(url);
		ImageLoader.getInstance().displayImage(uri, new ImageViewAware(view), options.build(), new SimpleImageLoadingListener()
		{
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage)
			{
				if(scaleType != null)
				{
					view.setScaleType(scaleType);
				}
				Play(uri, view);
				if(cb != null)
				{
					cb.imageLoadedSuccesfully();
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason)
			{
				if(cb != null)
				{
					cb.failToLoad();
				}
			}
		});
	}

	/**
	 * Replaces the still picture by the playing GIF from its file (the local one, or the disk
	 * cache's copy of a web one).
	 */
	protected static void Play(String uri, ImageView view)
	{
		// An empty url completes at once with no picture, and there is nothing to play.
		if(Build.VERSION.SDK_INT < 28 || uri == null)
		{
			return;
		}
		File file = uri.startsWith("file://") ? new File(uri.substring(7)) : ImageLoader.getInstance().getDiskCache().get(uri);
		if(file == null || !file.isFile())
		{
			return;
		}
		try
		{
			Drawable d = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
			view.setImageDrawable(d);
			if(d instanceof AnimatedImageDrawable)
			{
				((AnimatedImageDrawable)d).start();
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
}
