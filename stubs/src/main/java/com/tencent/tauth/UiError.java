package com.tencent.tauth;

/** Stand-in for the QQ SDK's error. */
public class UiError
{
	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int code, String message, String detail)
	{
		errorCode = code;
		errorMessage = message;
		errorDetail = detail;
	}
}
