/*
 * Debug output gated by DEBUG: the single-argument overloads print to standard output, and the
 * tagged one logs at debug level through Android Log, with null strings shown as "null".
 */
package cn.garmevio.msglib.utils;

import android.util.Log;

public class PLog {

	private static boolean DEBUG	= true;

	private static StringBuffer sLogs = new StringBuffer();
	private static boolean sReaded = false;

	public static void out(String log) {
		if (DEBUG) {
			if (log == null) {
				log = "null";
			}
			System.out.println(log);
		}
	}

	public static void out(int log) {
		if (DEBUG) {
			System.out.println(log);
		}
	}

	public static void out(Object log) {
		if (DEBUG) {
			System.out.println(log);
		}
	}

	public static void out(String tag, String log) {
		if (DEBUG) {
			if(log == null){
				log = "null";
			}
			Log.d(tag, log);
		}
	}
}
