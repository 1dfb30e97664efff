// Stand-in for SafeDK's Logger (not on Maven Central): writes the SDK's debug lines to the Android log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
