/*
 * Builds and keeps the Universal Image Loader setup: one global configuration with an unlimited
 * disk cache in a folder on external storage, and two sets of display options. Each is built on
 * its first request and then reused from a static field. The same file name generator serves the
 * disk cache and the getCacheMd5 helpers, so callers can work out where a URL's image is cached on
 * disk. Paths without a URL scheme are sent to local files or to assets by MyImageDownloader.
 */
package cn.garmevio.facechatlib.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FCImageLoaderConfig 
{
	private static final String TAG = FCImageLoaderConfig.class.getName();
	
	/**
	 * Computed once when the class loads; with no external storage it becomes
	 * "/FaceChat/cache/img/".
	 */
	private static final String image_loader_cache_path = FCImageLoaderConfig.getSdcardPath() + "/FaceChat/cache/img/";
	
	/**
	 * Shared with the disk cache built in getConfig, so names computed here match the files that
	 * cache writes.
	 */
	public static FileNameGenerator fileNameGenerator = new MyFileNameGenerator();
	
	public static String getCacheMd5FromUrl(String url)
	{
		String name = fileNameGenerator.generate(url);
		return name;
	}
	
	public static String getCacheMd5PathFromUrl(String url)
	{
		String name = fileNameGenerator.generate(url);
		name = image_loader_cache_path + name;
		
		return name;
	}
	
	private static ImageLoaderConfiguration config;
	private static DisplayImageOptions options;
	private static Bitmap.Config bmpConfig = Bitmap.Config.ARGB_8888;
	private static DisplayImageOptions bmpConfigOptions;
	
	public static DisplayImageOptions getOptions()
	{
		if(options == null)
		{
			DisplayImageOptions.Builder options_b = new DisplayImageOptions.Builder();
			options_b.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			options_b.cacheInMemory(true);
			options_b.cacheOnDisk(true);
			options_b.bitmapConfig(Bitmap.Config.ARGB_8888);
			options = options_b.build();
		}
		return options;
	}
	
	/**
	 * Only the options for the last requested config are kept; asking for a different config
	 * rebuilds them and replaces the stored ones.
	 */
	public static DisplayImageOptions getOptions(Bitmap.Config config)
	{	
		if(bmpConfigOptions == null || bmpConfig != config)
		{

			DisplayImageOptions.Builder options_b = new DisplayImageOptions.Builder();
			// Half-transparent white is shown while loading and when loading fails.
			options_b.showImageOnFail(new ColorDrawable(Color.argb(128, 255, 255, 255)));
			options_b.showImageOnLoading(new ColorDrawable(Color.argb(128, 255, 255, 255)));
			options_b.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
			options_b.cacheInMemory(true);
			options_b.cacheOnDisk(true);
			options_b.bitmapConfig(config);
			bmpConfigOptions = options_b.build();
			bmpConfig = config;
		}
		return bmpConfigOptions;
	}
	
	/**
	 * Only the first context is used; later calls get the stored configuration.
	 */
	public static ImageLoaderConfiguration getConfig(Context context)
	{
		if(config == null)
		{
			ImageLoaderConfiguration.Builder builder=getBuilder(context);
			builder.diskCache(new UnlimitedDiskCache(new File(image_loader_cache_path), null, fileNameGenerator));
			config = builder.build();
		}
		
		return config;
	}
	
	private static ImageLoaderConfiguration.Builder getBuilder(Context context)
	{
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
		builder.threadPoolSize(4);
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		// The cast applies before the division, so a 256 MB heap gives a memory cache of about
		// 25.6 MB.
		builder.memoryCacheSize((int)Runtime.getRuntime().maxMemory() / 10);
		// LIFO loads the most recently requested images first.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.diskCacheFileCount(700);
		builder.diskCacheSize(50 * 1024 * 1024);
		builder.diskCacheFileNameGenerator(new MyFileNameGenerator());
		// Connect timeout of 10 seconds, read timeout of 30 seconds.
		builder.imageDownloader(new MyImageDownloader(context, 10 * 1000, 30 * 1000));
		builder.writeDebugLogs();
		
		return builder;
	}

	static class MyFileNameGenerator implements FileNameGenerator
	{
		@Override
		public String generate(String imageUri)
		{
			String name = null;
			if(imageUri != null)
			{
				int pos1 = imageUri.lastIndexOf("/");
				int pos2 = imageUri.lastIndexOf(".");
				// A URL with an extension after its last slash is cached under the base-36 MD5 of
				// the whole URL plus ".img", so equal file names in different folders get cache
				// files of their own. A URL ending in "ing" gets ".ing".
				if(pos1 > 0 && pos2 > 0 && pos1 < pos2)
				{
					String ext;
					if(imageUri.endsWith("ing"))
					{
						ext = ".ing";
					}
					else
					{
						ext = ".img";
					}
					
					// The signed 16-byte digest can be negative, so abs makes it non-negative and
					// base 36 then has no minus sign.
					name = new BigInteger(getMD5(imageUri.getBytes())).abs().toString(36) + ext;
				}
				else
				{
					byte[] md5 = getMD5(imageUri.getBytes());
					BigInteger bi = new BigInteger(md5).abs();
					name = bi.toString(36);
				}
			}
			return name;
		}

		/**
		 * Returns null when the platform has no MD5 digest.
		 */
		private byte[] getMD5(byte[] data)
		{
			byte[] hash = null;
			try
			{
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(data);
				hash = digest.digest();
			} catch (NoSuchAlgorithmException e)
			{
				L.e(e);
			}
			return hash;
		}
	}
	
	/**
	 * Returns an empty string when there is no external storage directory.
	 */
	public static String getSdcardPath()
	{
		String path = "";
		
		File sdcard = Environment.getExternalStorageDirectory();
		if(sdcard != null)
		{
			path = sdcard.getPath();
		}
		
		return path;
	}
	
	static class MyImageDownloader extends BaseImageDownloader
	{
		public MyImageDownloader(Context context)
		{
			super(context);
		}

		public MyImageDownloader(Context context, int connectTimeout, int readTimeout)
		{
			super(context, connectTimeout, readTimeout);
		}

		@Override
		protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException
		{
			String head = "";
			if(imageUri.startsWith("/"))
			{
				head = "file://";
			}
			else
			{
				head = "assets://";
			}
			imageUri = head + imageUri;

			return getStream(imageUri, extra);
		}
	}
}
