/*
 * Reads device identifiers through the given Activity and can join them into one string. The
 * Android ID and MAC address are cached in static fields, so the first value read in the process
 * is reused by every instance, including the fallback texts stored on failure. GetFullID uses the
 * API level to choose which identifiers to include.
 */
package com.aldavex.unityplugins;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class IDHelper {
    private Activity _activity;

    private static String _androidID;
    private static String _macAdress;

    public IDHelper(Activity activity){
        _activity = activity;
    }

    public String GetMacAdress() {
        if (_activity == null) {
            Log.e("Elsavio", "GetMacAdress Activity not set");
            return "";
        }

        // On API 23 and later the MAC address is not queried, and the fixed text "unavailable" is
        // cached. On older versions the Wi-Fi service is asked once, and "exception" is stored if
        // that fails.
        if (_macAdress == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                _macAdress = "unavailable";
            } else {
                try {
                    WifiManager wifiManager = (WifiManager) _activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    _macAdress = wifiInfo.getMacAddress();

                } catch (Exception e) {
                    e.printStackTrace();
                    _macAdress = "exception";
                }
            }
        }
        return _macAdress;
    }

    public String GetBuildSerial() {
        return Build.SERIAL;
    }

    public String GetAndroidID() {
        if (_activity == null) {
            Log.e("Elsavio", "GetAndroidID Activity not set");
            return "";
        }

        // A failed lookup caches "exception", so later calls return that text instead of trying
        // again.
        if (_androidID == null) {
            try {
                _androidID = Settings.Secure.getString(_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
                _androidID = "exception";
            }
        }

        return _androidID;
    }

    public String GetDeviceModel() {
        return String.format("%s %s", Build.MANUFACTURER, Build.MODEL);
    }

    public String GetFullID(String splitter) {
        // From API 26 onward, only the Android ID is returned. Older versions join four parts with
        // the splitter, with no splitter after the last one. For example, with "|" the result is
        // androidId|serial|mac|manufacturer model.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return GetAndroidID();
        } else {
            String result = "";

            result += GetAndroidID() + splitter;
            result += GetBuildSerial() + splitter;
            result += GetMacAdress() + splitter;
            result += GetDeviceModel();

            return result;
        }
    }
}
