package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's message. */
public class WXMediaMessage
{
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage()
	{
	}

	public WXMediaMessage(IMediaObject object)
	{
		mediaObject = object;
	}

	/**
	 * Empty in this stub, unlike the WeChat SDK, whose interface declares serialize and checkArgs
	 * methods.
	 */
	public interface IMediaObject
	{
	}
}
