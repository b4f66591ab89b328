package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's link content. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject
{
	public String webpageUrl;
}
