package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Aliyun OSS SDK's client-side error (no network, no credentials, cancelled).
 */
public class ClientException extends Exception
{
	public ClientException(String message)
	{
		super(message);
	}

	public ClientException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
