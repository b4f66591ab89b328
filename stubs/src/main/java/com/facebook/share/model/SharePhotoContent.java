package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook SDK's photo share content. */
public class SharePhotoContent extends ShareContent
{
	/**
	 * Facebook's class reads this through getPhotos, not a public field.
	 */
	public final List<SharePhoto> photos;

	protected SharePhotoContent(List<SharePhoto> photos)
	{
		this.photos = photos;
	}

	public static class Builder
	{
		protected final List<SharePhoto> m_photos = new ArrayList<SharePhoto>();

		public Builder setPhotos(List<SharePhoto> photos)
		{
			m_photos.clear();
			m_photos.addAll(photos);
			return this;
		}

		public SharePhotoContent build()
		{
			return new SharePhotoContent(m_photos);
		}
	}
}
