package com.alibaba.sdk.android.oss.common.auth;

/**
 * Stand-in for the Aliyun OSS SDK's temporary (STS) credentials.
 */
public class OSSFederationToken
{
	private final String tempAk;
	private final String tempSk;
	private final String securityToken;
	private final String expiration;

	public OSSFederationToken(String tempAK, String tempSK, String securityToken, String expiration)
	{
		this.tempAk = tempAK;
		this.tempSk = tempSK;
		this.securityToken = securityToken;
		// The expiration is kept as given, whereas the SDK's token parses it into a time.
		this.expiration = expiration;
	}

	public String getTempAK()
	{
		return tempAk;
	}

	public String getTempSK()
	{
		return tempSk;
	}

	public String getSecurityToken()
	{
		return securityToken;
	}

	public String getExpiration()
	{
		return expiration;
	}
}
