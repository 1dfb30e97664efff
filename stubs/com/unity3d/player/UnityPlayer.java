// Stand-in for Unity's com.unity3d.player.UnityPlayer (engine view and script messaging), not on Maven Central.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    /** Delivers a message to a script's game object; here each message goes to the log (tag "Unity"). */
    public static void UnitySendMessage(String gameObject, String method, String data) {
        Log.i("Unity", "UnitySendMessage " + gameObject + " " + method + " " + data);
    }

    public void destroy() {
        if (currentActivity == getContext()) currentActivity = null;
    }
}
