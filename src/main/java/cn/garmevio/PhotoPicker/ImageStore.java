package cn.garmevio.PhotoPicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.LruCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The device's pictures, read from the MediaStore (newest first) each time they are asked for:
 * all of them, those of one folder, the folders with their pictures, and small thumbnails. A
 * picture keeps its object, and so whether it is chosen, until clear.
 */
public class ImageStore
{
	public static class ImageInfo
	{
		public int id;
		/** the picture's file path */
		public String image;
		/** the name of the folder it is in */
		public String folder;
		public long lastModified;
		public boolean selected;
	}

	public static class FolderInfo
	{
		public String folder;
		public ArrayList<ImageInfo> imgs = new ArrayList<ImageInfo>();
	}

	private static ArrayList<ImageInfo> s_images;
	private static final LruCache<String, Bitmap> s_thumbs = new LruCache<String, Bitmap>(4 * 1024 * 1024)
	{
		@Override
		protected int sizeOf(String key, Bitmap value)
		{
			return value.getByteCount();
		}
	};

	/**
	 * All pictures, newest first, read again from the MediaStore (a picture already known keeps
	 * its object and its choice); the ones read last when the MediaStore can't be read, or null.
	 */
	public static synchronized ArrayList<ImageInfo> getImages(Context context)
	{
		ArrayList<ImageInfo> fresh = readImages(context);
		if(fresh != null)
		{
			s_images = fresh;
		}
		return s_images;
	}

	/**
	 * The pictures of one folder (by name), newest first.
	 */
	public static ArrayList<ImageInfo> getImages(Context context, String folder)
	{
		ArrayList<ImageInfo> all = getImages(context);
		if(all == null)
		{
			return null;
		}
		ArrayList<ImageInfo> out = new ArrayList<ImageInfo>();
		for(ImageInfo img : all)
		{
			if(folder == null || folder.equals(img.folder))
			{
				out.add(img);
			}
		}
		return out;
	}

	/**
	 * The folders holding pictures, in the order of their newest picture.
	 */
	public static ArrayList<FolderInfo> getFolders(Context context)
	{
		ArrayList<ImageInfo> all = getImages(context);
		if(all == null)
		{
			return null;
		}
		LinkedHashMap<String, FolderInfo> folders = new LinkedHashMap<String, FolderInfo>();
		for(ImageInfo img : all)
		{
			FolderInfo f = folders.get(img.folder);
			if(f == null)
			{
				f = new FolderInfo();
				f.folder = img.folder;
				folders.put(img.folder, f);
			}
			f.imgs.add(img);
		}
		return new ArrayList<FolderInfo>(folders.values());
	}

	/**
	 * A small picture of the image (the file scaled down to about 256 pixels).
	 */
	public static Bitmap getThumbnail(Context context, ImageInfo img)
	{
		if(img == null || img.image == null)
		{
			return null;
		}
		Bitmap bmp = s_thumbs.get(img.image);
		if(bmp == null)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(img.image, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			while(opts.outWidth / (opts.inSampleSize * 2) >= 256 && opts.outHeight / (opts.inSampleSize * 2) >= 256)
			{
				opts.inSampleSize *= 2;
			}
			bmp = BitmapFactory.decodeFile(img.image, opts);
			if(bmp != null)
			{
				s_thumbs.put(img.image, bmp);
			}
		}
		return bmp;
	}

	/**
	 * Forgets the pictures read; with clearSelected nothing of them stays chosen.
	 */
	public static synchronized void clear(boolean clearSelected)
	{
		if(s_images != null && clearSelected)
		{
			for(ImageInfo img : s_images)
			{
				img.selected = false;
			}
		}
		s_images = null;
		clearCache();
	}

	/**
	 * Drops the thumbnails kept in memory.
	 */
	public static void clearCache()
	{
		s_thumbs.evictAll();
	}

	private static ArrayList<ImageInfo> readImages(Context context)
	{
		ContentResolver cr = context.getContentResolver();
		String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_MODIFIED};
		Cursor c = null;
		try
		{
			c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
			if(c == null)
			{
				return null;
			}
			HashMap<String, ImageInfo> known = new HashMap<String, ImageInfo>();
			if(s_images != null)
			{
				for(ImageInfo img : s_images)
				{
					known.put(img.image, img);
				}
			}
			ArrayList<ImageInfo> out = new ArrayList<ImageInfo>();
			while(c.moveToNext())
			{
				String path = c.getString(1);
				if(path == null || !new File(path).exists())
				{
					continue;
				}
				ImageInfo img = known.containsKey(path) ? known.get(path) : new ImageInfo();
				img.id = c.getInt(0);
				img.image = path;
				img.folder = c.getString(2);
				if(img.folder == null)
				{
					img.folder = new File(img.image).getParentFile().getName();
				}
				img.lastModified = c.getLong(3);
				out.add(img);
			}
			return out;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
		}
	}
}
