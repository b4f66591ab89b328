/*
 * Debug logging wrapper that writes to Android's log under the tag "Api", with helpers that
 * pretty-print objects and JSON through LogParser.
 */
package cn.garmevio.api.utils;

import android.util.Log;

import cn.garmevio.apiManage.utils.log.LogParser;

public class L {

    private static final String TAG  = "Api";

    /**
     * Public and mutable, and each method checks it on every call. Setting it false therefore
     * silences all later output, and LogParser is not invoked at all.
     */
    public static boolean DEBUG = true;

    public static void obj(Object obj) {
        if (DEBUG) {
            Log.d(TAG, LogParser.parseObj(obj));
        }
    }

    public static void json(String json) {
        if (DEBUG) {
            Log.d(TAG, LogParser.parseJson(json));
        }
    }

    public static void d(String s) {
        if (DEBUG) {
            Log.d(TAG, s);
        }
    }

    public static void e(String s) {
        if (DEBUG) {
            Log.e(TAG, s);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(TAG, msg, tr);
        }
    }
}
