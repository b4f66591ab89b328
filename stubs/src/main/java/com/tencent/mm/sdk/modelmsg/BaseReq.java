package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's request base. */
public abstract class BaseReq
{
	public String transaction;
}
