/*
 * Static helpers that read or change the priority and name of whichever thread calls them, and
 * that report the bounds of the Java thread priority range.
 */
package com.aldavex.unityplugins;

import android.util.Log;

public class AldavexAndroidThreadingTools {
    public static final String TAG = "ElsavioExceptions";

    public static int getCurrentThreadPriority() {
        return  Thread.currentThread().getPriority();
    }

    public static void setCurrentThreadPriority(final int priority) {
        Thread.currentThread().setPriority(priority);
    }

    public static void setCurrentThreadName(final String name) {
        // A failed rename is only logged, so the calling thread keeps its old name and no
        // exception reaches the caller.
        try {
           Thread.currentThread().setName(name);
        } catch (Exception e) {
            Log.e(TAG, "can not rename thread with new name: " + name);
        }
    }

    @SuppressWarnings("unused")
    //  public api
    public static int getMaxThreadPriority() {
        return Thread.MAX_PRIORITY;
    }

    @SuppressWarnings("unused")
    //  public api
    public static int getMinThreadPriority() {
        return Thread.MIN_PRIORITY;
    }
}
