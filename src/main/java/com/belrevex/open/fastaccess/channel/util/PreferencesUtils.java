/*
 * Reads and writes string values in one private SharedPreferences file. Each call looks the file
 * up again through get, and each write commits synchronously and returns whether it reached
 * storage.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the SDK's own preferences file.
 */
public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "fastaccess_preferences";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key is not stored.
     */
    public static String getString(Context context, String key) {
        return get(context).getString(key, null);
    }

    public static boolean putString(Context context, String key, String value) {
        // commit blocks the calling thread until the write is stored; false means it failed.
        return get(context).edit().putString(key, value).commit();
    }

    public static boolean remove(Context context, String key) {
        return get(context).edit().remove(key).commit();
    }
}
