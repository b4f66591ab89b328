package com.alibaba.sdk.android.oss.model;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.util.Map;

/**
 * Stand-in for the Aliyun OSS SDK's upload of one local file as one object.
 */
public class PutObjectRequest
{
	private final String bucketName;
	private final String objectKey;
	private final String uploadFilePath;
	private Map<String, String> callbackParam;
	private OSSProgressCallback<PutObjectRequest> progressCallback;

	public PutObjectRequest(String bucketName, String objectKey, String uploadFilePath)
	{
		this.bucketName = bucketName;
		this.objectKey = objectKey;
		this.uploadFilePath = uploadFilePath;
	}

	public String getBucketName()
	{
		return bucketName;
	}

	public String getObjectKey()
	{
		return objectKey;
	}

	public String getUploadFilePath()
	{
		return uploadFilePath;
	}

	/** "callbackUrl" and "callbackBody": after storing, the server posts the body to the URL. */
	public void setCallbackParam(Map<String, String> callbackParam)
	{
		this.callbackParam = callbackParam;
	}

	public Map<String, String> getCallbackParam()
	{
		return callbackParam;
	}

	public void setProgressCallback(OSSProgressCallback<PutObjectRequest> progressCallback)
	{
		this.progressCallback = progressCallback;
	}

	public OSSProgressCallback<PutObjectRequest> getProgressCallback()
	{
		return progressCallback;
	}
}
