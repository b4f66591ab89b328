package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class CommonUtils
{
	/**
	 * Puts every string entry of the SharedPreferences file spName into out.
	 */
	public static void SP_ReadSP(Context context, String spName, HashMap<String, String> out)
	{
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		for(Map.Entry<String, ?> entry : sp.getAll().entrySet())
		{
			if(entry.getValue() instanceof String)
			{
				out.put(entry.getKey(), (String)entry.getValue());
			}
		}
	}

	/**
	 * Replaces the content of the SharedPreferences file spName with map.
	 */
	public static void SP_SaveMap(Context context, String spName, HashMap<String, String> map)
	{
		SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		editor.clear();
		for(Map.Entry<String, String> entry : map.entrySet())
		{
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	public static void SP_AddKeyValue(Context context, String spName, String key, String value)
	{
		context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String SP_ReadValue(Context context, String spName, String key)
	{
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void SP_RemoveKey(Context context, String spName, String key)
	{
		context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().remove(key).commit();
	}

	/**
	 * Creates the folder and its parents. Returns whether the folder exists afterwards.
	 */
	public static boolean MakeFolder(String path)
	{
		if(path == null)
		{
			return false;
		}
		File file = new File(path);
		return file.isDirectory() || file.mkdirs();
	}

	/**
	 * The digest of text (UTF-8) by the algorithm ("MD5", "SHA-1"...) as lower-case hex, or null
	 * when the algorithm is unknown.
	 */
	public static String Encrypt(String algorithm, String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder out = new StringBuilder(digest.length * 2);
			for(byte b : digest)
			{
				out.append(Character.forDigit((b >> 4) & 0xF, 16));
				out.append(Character.forDigit(b & 0xF, 16));
			}
			return out.toString();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The versionName of this app, or null.
	 */
	public static String GetAppVer(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * {rotation in degrees from the EXIF orientation, width, height} of an image file, or null when
	 * the file is no image.
	 */
	public static int[] GetImgInfo(String path)
	{
		if(path == null)
		{
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if(opts.outWidth <= 0 || opts.outHeight <= 0)
		{
			return null;
		}
		int degree = 0;
		try
		{
			switch(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL))
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return new int[]{degree, opts.outWidth, opts.outHeight};
	}

	/**
	 * The whole content of a file, or null when it can't be read.
	 */
	public static byte[] ReadFile(String path)
	{
		if(path == null || !new File(path).isFile())
		{
			return null;
		}
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while((len = in.read(buf)) > -1)
			{
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Throwable e)
				{
				}
			}
		}
		return null;
	}

	public static void OpenBrowser(Context context, String url)
	{
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Draws the view in software (for drawing that the GPU path can't do).
	 */
	public static void CancelViewGPU(View view)
	{
		if(view != null)
		{
			view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	/**
	 * Keeps an input within maxWide wide (non-ASCII, e.g. Chinese) characters or maxLen ASCII ones:
	 * a wide character takes maxLen / maxWide of the room. What goes past the room is cut off the
	 * end, and onCut (may be null) runs.
	 */
	public static class MyTextWatcher implements TextWatcher
	{
		protected int m_maxWide;
		protected int m_maxLen;
		protected Runnable m_onCut;

		public MyTextWatcher(int maxWide, int maxLen, Runnable onCut)
		{
			m_maxWide = maxWide;
			m_maxLen = maxLen;
			m_onCut = onCut;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			int wideSize = m_maxWide > 0 ? m_maxLen / m_maxWide : 1;
			int used = 0;
			for(int i = 0; i < s.length(); i++)
			{
				used += s.charAt(i) < 128 ? 1 : wideSize;
				if(used > m_maxLen)
				{
					s.delete(i, s.length());
					if(m_onCut != null)
					{
						m_onCut.run();
					}
					break;
				}
			}
		}
	}

	/**
	 * A button image: out normally, over while pressed.
	 */
	public static StateListDrawable CreateXHDpiBtnSelector(Activity activity, int out, int over)
	{
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, activity.getResources().getDrawable(over));
		drawable.addState(new int[]{}, activity.getResources().getDrawable(out));
		return drawable;
	}
}
