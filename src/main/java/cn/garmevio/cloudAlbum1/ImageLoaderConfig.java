/*
 * Static setup for Universal Image Loader: display options and one loader configuration, each
 * built lazily and cached in static fields. The disk cache sits in a directory on external storage
 * and names its files with fileNameGenerator, so the URI helpers here work out the same file names
 * the cache uses. A custom downloader maps bare paths to file or asset streams, and a second name
 * generator is defined alongside.
 */
package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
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

public class ImageLoaderConfig{
	private static final String TAG = ImageLoaderConfig.class.getName();
	private static DisplayImageOptions options;
	private static ImageLoaderConfiguration config;
	/**
	 * Built at class load from the external storage root; if that root is null the path begins at
	 * "/beauty".
	 */
	private static String image_loader_cache_path = getSdcardPath()+"/beauty/appdata/appcache/imageLoader/";
	
	/**
	 * getCacheMd5FromUrl
	 * <p>
	 * ImageLoaderConfig.fileNameGenerator.generate(uri) 获取缓存文件裸名称
	 * 加上缓存目录路径（ImageLoaderConfig.image_loader_cache_path）才能获取缓存文件的exist,length,path
	 * 
	 * </p>
	 * 
	 * @param uri
	 * @return String
	 */
	public static String getCacheMd5FromUrl(String uri){
		return fileNameGenerator.generate(uri);
	}
	
	/**
	 * Gives the real cached file path only while this directory and fileNameGenerator match the
	 * ones passed to the disk cache in getConfig.
	 */
	public static String getCacheMd5PathFromUrl(String uri){
		return ImageLoaderConfig.image_loader_cache_path + getCacheMd5FromUrl(uri);
	}
	
	public static FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
	
	/**
	 * Built on the first call and reused afterwards; it caches in memory and on disk at full
	 * ARGB_8888 quality.
	 */
	public static DisplayImageOptions getOptions(){
		if(options == null){
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.imageScaleType(ImageScaleType.EXACTLY_STRETCHED);
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.bitmapConfig(Bitmap.Config.ARGB_8888);
			options = builder.build();
		}
		return options;
	}
	
	private static Bitmap.Config bmpConfig = Bitmap.Config.ARGB_8888;
	private static DisplayImageOptions bmpConfigOptions;
	
	public static DisplayImageOptions getOptions(Bitmap.Config bmpconfig){
		// Only one variant is cached: it is rebuilt when the requested config differs from the
		// last one, so calls that alternate between RGB_565 and ARGB_8888 rebuild on each call.
		if(bmpConfigOptions == null || bmpConfig != bmpconfig){
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			// Semi-transparent white placeholder while loading and on failure.
			builder.showImageOnFail(new ColorDrawable(Color.argb(128, 255, 255, 255)));
			builder.showImageOnLoading(new ColorDrawable(Color.argb(128, 255, 255, 255)));
			builder.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
			builder.cacheInMemory(true);
			builder.cacheOnDisk(true);
			builder.bitmapConfig(bmpconfig);
			DisplayImageOptions options = builder.build();
			bmpConfigOptions = options;
			bmpConfig = bmpconfig;
		}
		
		return bmpConfigOptions;
	}
	
	public static ImageLoaderConfiguration getConfig(Context ctx){
		// Built once; a later setCachePath moves the helper paths but not a cache that is already
		// configured.
		if(config == null){
			ImageLoaderConfiguration.Builder builder = getBuilder(ctx);
			builder.diskCache(new UnlimitedDiskCache(new File(ImageLoaderConfig.image_loader_cache_path),null, fileNameGenerator));
			config = builder.build();
		}
		return config;
	}
	
	
	
	private static ImageLoaderConfiguration.Builder getBuilder(Context ctx){
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(ctx);
		builder.threadPoolSize(4);
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		// One tenth of the heap, e.g. a 256 MB maximum heap gives about 25.6 MB of memory cache.
		builder.memoryCacheSize((int)(Runtime.getRuntime().maxMemory() / 10));
		// LIFO serves the newest requests first.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO);
		builder.diskCacheFileCount(700); // 文件数量
		builder.diskCacheSize(50 * 1024 * 1024);// 最大存储50M
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator()); // 名字命名方式
		// Timeouts are in milliseconds: 10 s to connect and 30 s to read.
		builder.imageDownloader(new MyImageDownloader(ctx,10 * 1000, 30 * 1000));
		builder.writeDebugLogs();
		
		return builder;
	}
	
	
	
	/**
	 * 获取Sdcard根路径
	 */
	public static String getSdcardPath(){
		File sdCardDir = Environment.getExternalStorageDirectory();
		// An empty string is returned when no external storage directory is reported.
		if(sdCardDir == null){
			return "";
		}
		return sdCardDir.getPath();
	}
	
	/**
	 * @param image_loader_cache_path
	 *            要设置成 SD根目录+自己定义路径/
	 */
	public static void setCachePath(String image_loader_cache_path){
		// Expects a full directory path ending in "/", since getCacheMd5PathFromUrl appends the
		// file name directly.
		ImageLoaderConfig.image_loader_cache_path = image_loader_cache_path;
	}
	
	public static String getCachePath(){
		return image_loader_cache_path;
	}
	
	static class MyImageDownloader extends BaseImageDownloader{
		
		public MyImageDownloader(Context context){
			super(context);
		}
		
		public MyImageDownloader(Context context, int connectTimeout, int readTimeout){
			super(context, connectTimeout, readTimeout);
		}
		
		@Override
		protected InputStream getStreamFromOtherSource(String imageUri, Object extra) throws IOException{
			String bottomPath;
			if(imageUri.startsWith("/")){
				bottomPath = "file://";
			}else{
				bottomPath = "assets://";
			}
			return getStream(bottomPath + imageUri, extra);
		}
		
	}
	
	static class MyFileNameGenerator implements FileNameGenerator{
		
		@Override
		public String generate(String imageUri){
			String md5 = null;
			if(imageUri != null){
				int p1 = imageUri.lastIndexOf("/");
				int p2 = imageUri.lastIndexOf(".");
				// Hashes the URI when there is no usable name between the last "/" and the last
				// ".", such as a "/" at index 0, no dot, or the dot before the slash.
				if(p1 <= 0 || p2 <= 0 || p1 >= p2){
					byte[] md5b = getMD5(imageUri.getBytes());
					// The digest is read as a signed number, made positive and written in base 36.
					md5 = new BigInteger(md5b).abs().toString(Character.MAX_RADIX); // 转成36进制
				}else{
					String tailStr = ".img";
					if(imageUri.endsWith("ing")){
						tailStr = ".ing";
					}
					md5 = imageUri.substring(p1 + 1, p2) + tailStr;
				}
			}
			
			return md5;
		}
		
		private byte[] getMD5(byte[] data){
			byte[] hash = null;
			try {
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(data);
				hash = digest.digest();
			} catch (NoSuchAlgorithmException e) {
				// Logs the error and returns null when MD5 is not available.
				L.e(e);
			}
			return hash;
		}
		
	}
}
