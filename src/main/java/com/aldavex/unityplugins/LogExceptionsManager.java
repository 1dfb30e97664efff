/*
 * Creates one crash handler, installs it as the process default and registers its lifecycle
 * observer on the main thread. The remaining public methods exercise that handler by throwing a
 * RuntimeException or running out of memory. They do this either on the calling thread or on a new
 * thread after a two-second sleep.
 */
package com.aldavex.unityplugins;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * Installs AldavexUncaughtExceptionHandler as the process default and offers helpers that crash on
 * purpose.
 */
public class LogExceptionsManager {
    public static final String TAG = "ElsavioExceptions";
    private static AldavexUncaughtExceptionHandler handler;

    public static void Init(LogExceptionsCallbacksInterface callbacks) {
        handler = new AldavexUncaughtExceptionHandler(callbacks);
        // Observer registration is posted to the main looper because the lifecycle library only
        // accepts observers there. The handler is installed right away, so crashes before the
        // first ON_RESUME are still caught, and they are reported while AppSuspended is still
        // true.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.initLifecycleObserver();
            }
        });

        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    public static void CreateErrorThreaded() {
        Log.d(TAG, "CreateErrorThreadedA");

        Thread t = new Thread(new Runnable() {
            public void run() {
                SystemClock.sleep(2000);
                throw new RuntimeException("logexception Excepted!");
            }
        });
        t.start();
    }

    public static void CreateOOMErrorThreaded() {
        Log.d(TAG, "CreateOOMErrorThreadedA");

        Thread t = new Thread(new Runnable() {
            public void run() {
                SystemClock.sleep(2000);
                CreateOOMError();
            }
        });
        t.start();
    }

    public static void CreateOOMErrorDirect() {
        Log.d(TAG, "CreateOOMErrorDirectA");
        CreateOOMError();
    }

    private static void CreateOOMError() {
        // Each of the million rows is a million ints, about 4 MB, so the loop runs out of heap
        // long before it fills the outer array.
        final int size = 1000000;
        int fullBigArray[][] = new int[size][];

        for (int i = 0; i < size; ++i) {
            int smallarray[] = new int[size];
            smallarray[0] = 1;
            smallarray[size - 1] = 1;

            fullBigArray[i] = smallarray;
        }
    }
}
