package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's share request. */
public class SendMessageToWX
{
	public static class Req extends BaseReq
	{
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}
}
