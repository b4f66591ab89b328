package com.alibaba.sdk.android.oss.common.auth;

/**
 * Stand-in for the Aliyun OSS SDK's provider of temporary credentials: the client asks it for a
 * token before each request.
 */
public abstract class OSSFederationCredentialProvider
{
	public abstract OSSFederationToken getFederationToken();
}
