package com.tencent.av.sdk;

/**
 * Stand-in for the Tencent AV SDK's room member: its id and what it sends.
 */
public class AVEndpoint
{
	public static class Info
	{
		public String openId;
	}

	final Info info = new Info();
	boolean hasCamera;
	boolean hasAudio;

	AVEndpoint(String id)
	{
		info.openId = id;
	}

	public String getId()
	{
		return info.openId;
	}

	public Info getInfo()
	{
		return info;
	}

	public boolean hasCameraVideo()
	{
		return hasCamera;
	}

	public boolean hasScreenVideo()
	{
		return false;
	}

	public boolean hasAudio()
	{
		return hasAudio;
	}
}
