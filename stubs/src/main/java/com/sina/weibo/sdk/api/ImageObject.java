package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's picture content. */
public class ImageObject extends BaseMediaObject
{
	public byte[] imageData;
}
