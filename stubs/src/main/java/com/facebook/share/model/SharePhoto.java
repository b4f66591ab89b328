package com.facebook.share.model;

import android.graphics.Bitmap;

/** Stand-in for the Facebook SDK's photo. */
public class SharePhoto
{
	/**
	 * Facebook's class exposes this through getBitmap instead.
	 */
	public final Bitmap bitmap;

	protected SharePhoto(Bitmap bitmap)
	{
		this.bitmap = bitmap;
	}

	public static class Builder
	{
		protected Bitmap m_bitmap;

		public Builder setBitmap(Bitmap bitmap)
		{
			m_bitmap = bitmap;
			return this;
		}

		public SharePhoto build()
		{
			return new SharePhoto(m_bitmap);
		}
	}
}
