package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's link share content. */
public class ShareLinkContent extends ShareContent
{
	/**
	 * Values sit in public fields here; Facebook's class reads them through getters such as
	 * getContentUrl.
	 */
	public final String title;
	public final String description;
	public final Uri url;

	protected ShareLinkContent(String title, String description, Uri url)
	{
		this.title = title;
		this.description = description;
		this.url = url;
	}

	public static class Builder
	{
		protected String m_title;
		protected String m_description;
		protected Uri m_url;

		public Builder setContentTitle(String title)
		{
			m_title = title;
			return this;
		}

		public Builder setContentDescription(String description)
		{
			m_description = description;
			return this;
		}

		public Builder setContentUrl(Uri url)
		{
			m_url = url;
			return this;
		}

		public ShareLinkContent build()
		{
			return new ShareLinkContent(m_title, m_description, m_url);
		}
	}
}
