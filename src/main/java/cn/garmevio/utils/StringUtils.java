package cn.garmevio.utils;

import cn.garmevio.msglib.utils.StrUtils;

/**
 * The string checks of the login calls: the same as msglib's StrUtils.
 */
public class StringUtils
{
	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String str)
	{
		return StrUtils.isEmpty(str);
	}
}
