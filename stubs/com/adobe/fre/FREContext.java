// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREContext (an extension context), not on Maven Central.
package com.adobe.fre;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;

import java.util.Map;

public abstract class FREContext {

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    /** The activity the runtime runs in: the one put behind the AndroidActivityWrapper. */
    public Activity getActivity() {
        return AndroidActivityWrapper.GetAndroidActivityWrapper().getActivity();
    }

    /** Queues a StatusEvent for ActionScript; here it arrives on the main thread and goes to the log (tag "AIR"). */
    public void dispatchStatusEventAsync(final String code, final String level) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("AIR", "StatusEvent code=" + code + " level=" + level);
            }
        });
    }
}
