/*
 * Extends the Unity player activity to record pause state in statics, report creation and
 * destruction through a validation logger found by reflection, and pass platform callbacks on to
 * the Unity side. onCreate resolves the logger's Init and SendLog methods before its first report.
 * The logger is then initialised lazily on that first report, using the static Activity set just
 * before. Permission results go to a Unity object by message, new intents are re-sent to the
 * Firebase messaging forwarding service, and activity results fan out to registered listeners.
 */
package com.aldavex.unityplugins;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.MessageForwardingService;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AldavexNativeActivity extends UnityPlayerActivity
{
    /**
     * Set to the current instance in onCreate and passed to the logger's Init; it stays null until
     * onCreate runs.
     */
    public static Activity   Activity = null;
    /**
     * Starts true and is false only between onResume and onPause; it is public static so it can be
     * read without an instance.
     */
    public static boolean    AppSuspended = true;
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.v("SF3", "UnityPlayerActivity called onWindowFocusChanged to " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        Log.v("SF3", "UnityPlayerActivity called onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onPause()
    {
        AppSuspended = true;
        Log.v("SF3", "UnityPlayerActivity called onPause");
        super.onPause();
    }
    
    @Override
    protected void onResume()
    {
        AppSuspended = false;
        Log.v("SF3", "UnityPlayerActivity called onResume");
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The report is sent before super.onDestroy, so it runs while the activity has not yet
        // been torn down.
        SendLog("ACTIVITY_DESTROY");
        super.onDestroy();
    }

    private Method  initLoggerMethod;
    private Method  sendLogMethod;
    private boolean isLoggerInitialized = false;
    /**
     * Invokes Init once with the static Activity, then SendLog with the given tag. Any exception,
     * including one caused by the methods not having been resolved in onCreate, is printed and
     * swallowed so it does not escape into the lifecycle callback.
     */
    private void    SendLog(String callStack) {
        try {
            if (!isLoggerInitialized) {
                // Both reflected methods are static, hence the null receiver.
                initLoggerMethod.invoke(null, Activity);
                isLoggerInitialized = true;
            }
            sendLogMethod.invoke(null, callStack);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Destroys any player left over before super.onCreate builds a new one.
        if (mUnityPlayer != null)
        {
            mUnityPlayer.destroy();
            mUnityPlayer = null;
        }
        
        // Must be assigned before the SendLog below, since Init receives this static.
        Activity = this;

        try {
            // Looked up by name. If the lookup fails, both Method fields stay null and every later
            // SendLog ends in the caught exception.
            Class<?> ValLogSenderUnityApiClazz = Class.forName("com.aldavex.unityplugins.ValidationLogSenderUnityApi");
            initLoggerMethod = ValLogSenderUnityApiClazz.getDeclaredMethod("Init", Activity.class);
            sendLogMethod = ValLogSenderUnityApiClazz.getDeclaredMethod("SendLog", String.class);
        }
        catch (Exception e) { e.printStackTrace(); }

        // send test report
        SendLog("");

        Log.v("SF3", "UnityPlayerActivity called onCreate");
        // The test report above is sent before super.onCreate creates the Unity player.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 0 is handled, and only the first grant result is checked, so a
        // multi-permission request reports OnPermit when just the first permission was granted.
        switch (requestCode) {
            case 0:
                // If request is cancelled, result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted.
                    UnityPlayer.UnitySendMessage("UniAndroidPermission", "OnPermit", "");
                } else {
                    // permission denied
                    UnityPlayer.UnitySendMessage("UniAndroidPermission", "NotPermit", "");
                }
                break;
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Keep the last received intent available and forward it to the messaging service.
        super.onNewIntent(intent);
        setIntent(intent);
    
        try {
            // Extras and data are copied from the new intent. A missing Firebase class or a
            // refused service start is logged instead of crashing the activity.
            Intent serviceIntent = new Intent(this, MessageForwardingService.class);
            
            serviceIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
            serviceIntent.putExtras(intent);
            serviceIntent.setData(intent.getData());
            
            startService(serviceIntent);
        }
        catch (java.lang.NoClassDefFoundError e) {
            Log.d("Elsavio", "onNewIntent NoClassDefFoundError handle: " + e.getLocalizedMessage());
        }
        catch (java.lang.IllegalStateException e) {
            Log.d("Elsavio", "onNewIntent IllegalStateException handle: " + e.getLocalizedMessage());
        }
    }
    
    /**
     * Returns this app's native library directory, or an empty string when the package lookup
     * fails.
     */
    public String   GetLibraryFolder()
    {
        PackageManager pm = getApplicationContext().getPackageManager();
        ApplicationInfo ai = null;
        try
        {
            ai = pm.getApplicationInfo(getApplicationContext().getPackageName(), PackageManager.GET_SHARED_LIBRARY_FILES);
        }
        catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

        return ai != null ? ai.nativeLibraryDir : "";
    }

    public interface IActivityResultListener
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Listeners are called in registration order; duplicates are kept, and RemoveListener drops
     * one occurrence.
     */
    private final List<IActivityResultListener> resultListeners = new ArrayList<>();

    public void AddListener(IActivityResultListener listener)
    {
        resultListeners.add(listener);
    }

    public void RemoveListener(IActivityResultListener listener)
    {
        resultListeners.remove(listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A copy, because a listener may remove itself while it is called.
        for (IActivityResultListener listener : new ArrayList<>(resultListeners))
            listener.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs the raw status code and returns true only for SUCCESS; any other code returns false.
     */
    public static boolean   isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        Log.d("Elsavio", "Status of gaming service availability: " + status);
        return status == ConnectionResult.SUCCESS;
    }

}
