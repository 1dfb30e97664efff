/*
 * Builds a report URL from a string resource and hands it to a RequestTask. SendLog gets a device
 * ID through a reflected IDHelper and URL-encodes it along with the call stack. It then adds a
 * Base64 JSON of device facts gathered by the private getters, and the three values fill the
 * resource's format arguments in order. Memory and OpenGL ES values are computed once and cached
 * in statics shared by all instances, and each getter turns failures into placeholders such as
 * "exception", "N/A" or an empty string.
 */
package com.aldavex.unityplugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

public class ValidationLogSender
{
    /**
     * Checked by SendLog and the instance getters, which log and return a placeholder when it is
     * null.
     */
    private Activity    _activity;
    private static String   _totalMem;
    private static String   _glesVersion;

    public  ValidationLogSender(Activity activity)
    {
        _activity = activity;
    }

    public  void SendLog(String callStack)
    {
        if (_activity == null)
        {
            Log.e("Elsavio", "SendLog Activity not set");
            return;
        }
        // A null call stack is sent as an empty value rather than failing inside URLEncoder.
        if (callStack == null)
            callStack = "";

        try
        {
            Context context = _activity.getApplicationContext();
            // An id of 0 means the app has no such string resource, so no request is made.
            int     urlId = context.getResources().getIdentifier("stat_server_url", "string", context.getPackageName());
            if (urlId == 0)
            {
                Log.d("Elsavio", "Can't find server url");
                return;
            }

            Object[]    args = new Object[3];
            Class<?>    clsIDHelper = Class.forName("com.aldavex.unityplugins.IDHelper");
            // IDHelper is reached by reflection and built with the activity for each report. A
            // non-String result from GetFullID ends in the caught ClassCastException.
            Object      IDHelperObj = clsIDHelper.getConstructor(new Class[] {Activity.class}).newInstance(_activity);

            Method method = clsIDHelper.getDeclaredMethod("GetFullID", String.class);
            String uid = (String)method.invoke(IDHelperObj, "|");
            // The ID and the call stack are URL-encoded; the device data is Base64.
            args[0] = URLEncoder.encode(uid, "utf-8");
            args[1] = URLEncoder.encode(callStack, "utf-8");
            args[2] = GetExtData();

            // getString with arguments formats the resource, so its placeholders receive the ID,
            // call stack and device data as arguments 1, 2 and 3.
            String  url = context.getString(urlId, args);
            Log.d("Elsavio", "Send request on url " + url);

            (new RequestTask()).execute(url);
        }
        catch (Exception e)
        {
            // Any exception while building the report is logged here and does not reach the
            // caller.
            Log.e("Elsavio", "SendID error: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    private String  GetExtData()
    {
        // If building the JSON fails, the literal "exception" is encoded instead, so the third
        // argument is still Base64 text.
        String json = "exception";
        try
        {
            JSONObject jsn = new JSONObject();
            jsn.put("RAM", GetTotalMemory());
            jsn.put("ARCH", GetCpuArch());
            jsn.put("OS", GetOsVersion());
            jsn.put("LANG", GetSystemLanguage());
            jsn.put("NET", GetNetworkType());
            jsn.put("OGL", GetOpenGLESVersion());
            jsn.put("BN", GetVersionCode());
            jsn.put("PL", "Android");

            json = jsn.toString();
        }
        catch (Exception e) { e.printStackTrace(); }

        // NO_WRAP keeps the encoded output on one line; getBytes uses the platform default
        // charset.
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    private String  GetTotalMemory()
    {
        if (_activity == null)
        {
            Log.e("Elsavio", "GetTotalMemory Activity not set");
            return "";
        }

        // Cached in a static, so the first reading is reused by all later instances; a failure
        // caches "exception" and is not retried.
        if (_totalMem == null)
        {
            try
            {
                Context context = _activity.getApplicationContext();
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(mi);
                // Converts bytes to MiB by integer division, so 4294967296 bytes gives "4096".
                _totalMem = String.valueOf(mi.totalMem / 0x100000L);
            }
            catch (Exception e)
            {
                _totalMem = "exception";
                e.printStackTrace();
            }
        }

        return _totalMem;
    }

    private String  GetVersionCode() {
        if (_activity == null)
        {
            Log.e("Elsavio", "GetVersionName");
            return "N/A";
        }

        try {
            String packageName = _activity.getPackageName();
            PackageInfo packageInfo = _activity.getPackageManager().getPackageInfo(packageName, 0);

            // getLongVersionCode exists from API 28; older releases read the int versionCode
            // field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Long.toString(packageInfo.getLongVersionCode());
            }
            else {
                return Integer.toString(packageInfo.versionCode);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "N/A";
    }

    private String GetNetworkType()
    {
        if (_activity == null)
        {
            Log.e("Elsavio", "GetNetworkType Activity not set");
            return "";
        }

        try
        {
            ConnectivityManager cm = (ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();

            // Returns an empty string with no active network, the type name alone when there is no
            // subtype, and otherwise type and subtype joined by "|", e.g. "MOBILE|LTE".
            if (info == null) {
                return "";
            }

            String subtypeName = info.getSubtypeName();
            if (subtypeName == null || subtypeName.isEmpty()) {
                return info.getTypeName();
            }
            return info.getTypeName() + "|" + subtypeName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "exception";
    }

    private String GetOpenGLESVersion()
    {
        if (_activity == null)
        {
            Log.e("Elsavio", "GetOpenGLESVersion Activity not set");
            return "";
        }

        if (_glesVersion == null) {
            try {
                final Context context = _activity;
                final ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                final ConfigurationInfo configurationInfo =
                        activityManager.getDeviceConfigurationInfo();
                final int reqGlEsVersion = configurationInfo.reqGlEsVersion;
                // reqGlEsVersion packs the major version in its high 16 bits and the minor in its
                // low 16. For example, 0x00030002 gives major 3 and is reported as "OPENGLES_3_0",
                // since only the major appears in the string. A value of 0 is reported as 1.0.
                if (reqGlEsVersion != 0)
                {
                    final int majorVersion =
                            (configurationInfo.reqGlEsVersion & 0xffff0000) >> 16;
                    final int minorVersion =
                            configurationInfo.reqGlEsVersion & 0x0000ffff;
                    _glesVersion = "OPENGLES_" + majorVersion + "_0";
                }
                else {
                    _glesVersion = "OPENGLES_1_0";
                }
            }
            catch (Exception e) {
                _glesVersion = "exception";
                e.printStackTrace();
            }
        }

        return _glesVersion;
    }
    private  static String  GetCpuArch()
    {
        return Build.CPU_ABI;
    }
    private static String   GetSystemLanguage()
    {
        // The language name is given in the default locale's own language, e.g. "English" or
        // "Deutsch".
        return Locale.getDefault().getDisplayLanguage();
    }
    private static String   GetOsVersion()
    {
        return Build.VERSION.RELEASE;
    }
}
