package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's response base. */
public abstract class BaseResp
{
	public int errCode;
	public String transaction;
}
