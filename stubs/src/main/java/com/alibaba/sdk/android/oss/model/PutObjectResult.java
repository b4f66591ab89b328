package com.alibaba.sdk.android.oss.model;

/**
 * Stand-in for the Aliyun OSS SDK's answer to an upload.
 */
public class PutObjectResult
{
	private final int statusCode;
	private final String serverCallbackReturnBody;

	public PutObjectResult(int statusCode, String serverCallbackReturnBody)
	{
		this.statusCode = statusCode;
		this.serverCallbackReturnBody = serverCallbackReturnBody;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	/** What the upload callback URL answered (null when the request named no callback). */
	public String getServerCallbackReturnBody()
	{
		return serverCallbackReturnBody;
	}
}
