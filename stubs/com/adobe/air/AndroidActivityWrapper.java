// Stand-in for the Adobe AIR runtime's com.adobe.air.AndroidActivityWrapper (the runtime's activity, its
// listeners and their interfaces), not on Maven Central.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidActivityWrapper {
    public enum ActivityState { STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

    /** The runtime's activity state listener. */
    public interface StateChangeCallback {
        void onActivityStateChanged(ActivityState state);

        void onConfigurationChanged(Configuration config);
    }

    /** The runtime's activity result listener. */
    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent intent);
    }

    private static final AndroidActivityWrapper wrapper = new AndroidActivityWrapper();

    private Activity activity;
    private final List<StateChangeCallback> stateListeners = new CopyOnWriteArrayList<StateChangeCallback>();
    private final List<ActivityResultCallback> resultListeners = new CopyOnWriteArrayList<ActivityResultCallback>();

    public static AndroidActivityWrapper GetAndroidActivityWrapper() {
        return wrapper;
    }

    public Activity getActivity() {
        return activity;
    }

    /** The runtime's part: the activity AIR runs in. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void addActivityStateChangeListner(StateChangeCallback listener) {
        stateListeners.add(listener);
    }

    public void removeActivityStateChangeListner(StateChangeCallback listener) {
        stateListeners.remove(listener);
    }

    public void addActivityResultListener(ActivityResultCallback listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(ActivityResultCallback listener) {
        resultListeners.remove(listener);
    }

    /** The runtime's part: hands an activity state to every registered listener. */
    public void onStateChanged(ActivityState state) {
        for (StateChangeCallback listener : stateListeners) listener.onActivityStateChanged(state);
    }

    /** The runtime's part: hands an activity result to every registered listener. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (ActivityResultCallback listener : resultListeners) listener.onActivityResult(requestCode, resultCode, intent);
    }
}
