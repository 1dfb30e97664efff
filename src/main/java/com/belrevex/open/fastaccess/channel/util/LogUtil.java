/*
 * Thin wrappers over android.util.Log. The forms whose first argument is the message log under the
 * fixed "fastaccess" tag, while d(tag, msg) and the e forms that start with a tag pass the
 * caller's tag through.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.util.Log;

/**
 * SDK logging under one tag; the two- and three-argument forms take their own tag.
 */
public class LogUtil {

    private static final String TAG = "fastaccess";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Log.w appends the Throwable's stack trace to the entry.
     */
    public static void w(String msg, Throwable t) {
        Log.w(TAG, msg, t);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
