/*
 * Hashes request parameter text with MD5 through CommonUtils.Encrypt.
 */
package cn.garmevio.api;

import cn.garmevio.tianutils.CommonUtils;

public class ReqParamHelper
{
	public static String md5(String text)
	{
		return CommonUtils.Encrypt("MD5", text);
	}
}
