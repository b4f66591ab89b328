package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Stand-in for the WeChat SDK's picture content. */
public class WXImageObject implements WXMediaMessage.IMediaObject
{
	public byte[] imageData;
	public String imagePath;

	public WXImageObject()
	{
	}

	public WXImageObject(Bitmap bmp)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
		imageData = out.toByteArray();
	}

	public void setImagePath(String path)
	{
		imagePath = path;
	}
}
