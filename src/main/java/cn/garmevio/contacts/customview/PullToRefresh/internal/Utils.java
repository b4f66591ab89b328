/*
 * Holds the PullToRefresh log tag and a deprecation hook whose body does nothing.
 */
package cn.garmevio.contacts.customview.PullToRefresh.internal;

public class Utils {

	static final String LOG_TAG = "PullToRefresh";

	public static void warnDeprecation(String depreacted, String replacement) {
	}
}
