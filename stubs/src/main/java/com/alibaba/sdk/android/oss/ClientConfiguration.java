package com.alibaba.sdk.android.oss;

/**
 * Stand-in for the Aliyun OSS SDK's client settings (only the members the app calls).
 */
public class ClientConfiguration
{
	int connectionTimeout = 15 * 1000;
	int socketTimeout = 15 * 1000;
	int maxConcurrentRequest = 5;
	int maxErrorRetry = 2;

	public void setConnectionTimeout(int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	public void setSocketTimeout(int socketTimeout)
	{
		this.socketTimeout = socketTimeout;
	}

	public void setMaxConcurrentRequest(int maxConcurrentRequest)
	{
		this.maxConcurrentRequest = maxConcurrentRequest;
	}

	public void setMaxErrorRetry(int maxErrorRetry)
	{
		this.maxErrorRetry = maxErrorRetry;
	}
}
