package cn.garmevio.cloudAlbum1;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils
{
	/**
	 * Shows msg briefly. A null context shows nothing.
	 */
	public static void showToast(Context context, String msg)
	{
		if(context == null)
		{
			return;
		}
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
