package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

/** Stand-in for the WeChat SDK's request that WeChat sends to the app, and its reply. */
public class GetMessageFromWX
{
	public static class Req extends BaseReq
	{
		public Req(Bundle bundle)
		{
			transaction = bundle.getString("_wxapi_basereq_transaction");
		}
	}

	public static class Resp extends BaseResp
	{
		public WXMediaMessage message;
	}
}
