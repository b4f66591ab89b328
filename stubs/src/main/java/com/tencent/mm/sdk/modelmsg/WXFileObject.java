package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's file content. */
public class WXFileObject implements WXMediaMessage.IMediaObject
{
	public String filePath;

	public void setFilePath(String path)
	{
		filePath = path;
	}
}
