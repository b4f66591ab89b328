package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Aliyun OSS SDK's error answered by the storage server.
 */
public class ServiceException extends Exception
{
	private final int statusCode;
	private final String rawMessage;

	/**
	 * Unlike the SDK's exception, this one holds no OSS error code or request id.
	 */
	public ServiceException(int statusCode, String message, String rawMessage)
	{
		super(message);
		this.statusCode = statusCode;
		this.rawMessage = rawMessage;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getRawMessage()
	{
		return rawMessage;
	}

	@Override
	public String toString()
	{
		return "[StatusCode]: " + statusCode + ", [Message]: " + getMessage() + ", [RawMessage]: " + rawMessage;
	}
}
