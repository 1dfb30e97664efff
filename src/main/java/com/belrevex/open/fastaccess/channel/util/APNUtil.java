/*
 * Both public methods read the active network through ConnectivityManager. Each treats a missing
 * service or no active network as offline.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity state of the active network.
 */
public class APNUtil {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can answer null, so that case gives no NetworkInfo and counts as
        // offline instead of throwing NullPointerException.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", the mobile subtype name (e.g. "LTE"), another type's name, or "none" when offline.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that is present but not connected also answers "none".
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // A mobile network whose subtype name is null or empty falls through to getTypeName, e.g.
        // "MOBILE".
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && !Strings.isNullOrEmpty(info.getSubtypeName())) {
            return info.getSubtypeName();
        }
        return info.getTypeName();
    }
}
