// Stand-in for the Adobe AIR runtime's com.adobe.air.AndroidActivityWrapper (the runtime's activity and its
// listeners), not on Maven Central.
package com.adobe.air;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidActivityWrapper {
    public enum ActivityState { STARTED, RESTARTED, RESUMED, PAUSED, STOPPED, DESTROYED }

    private static final AndroidActivityWrapper wrapper = new AndroidActivityWrapper();

    private Activity activity;
    private final List<HLStateChangeCallback> stateListeners = new CopyOnWriteArrayList<HLStateChangeCallback>();
    private final List<HLActivityResultCallback> resultListeners = new CopyOnWriteArrayList<HLActivityResultCallback>();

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

    public void addActivityStateChangeListner(HLStateChangeCallback listener) {
        stateListeners.add(listener);
    }

    public void removeActivityStateChangeListner(HLStateChangeCallback listener) {
        stateListeners.remove(listener);
    }

    public void addActivityResultListener(HLActivityResultCallback listener) {
        resultListeners.add(listener);
    }

    public void removeActivityResultListener(HLActivityResultCallback listener) {
        resultListeners.remove(listener);
    }

    /** The runtime's part: hands an activity state to every registered listener. */
    public void onStateChanged(ActivityState state) {
        for (HLStateChangeCallback listener : stateListeners) listener.onActivityStateChanged(state);
    }

    /** The runtime's part: hands an activity result to every registered listener. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (HLActivityResultCallback listener : resultListeners) listener.onActivityResult(requestCode, resultCode, intent);
    }
}
