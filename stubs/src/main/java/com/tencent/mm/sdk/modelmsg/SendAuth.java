package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's sign-in request. */
public class SendAuth
{
	public static class Req extends BaseReq
	{
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp
	{
		public String code;
		public String state;
	}
}
