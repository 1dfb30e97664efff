/*
 * Passes each uncaught exception, with its message and full stack trace, to a callback interface,
 * then hands it on to whichever default handler existed before this one. It also observes the
 * process lifecycle, so it can tell the callback whether an OutOfMemoryError struck while the app
 * was in the foreground.
 */
package com.aldavex.unityplugins;

import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AldavexUncaughtExceptionHandler implements LifecycleObserver, Thread.UncaughtExceptionHandler {
    public static final String TAG = "ElsavioExceptions";
    private LogExceptionsCallbacksInterface _logCallbacks;

    private Thread.UncaughtExceptionHandler _oldUncaughtExceptionHandler;
    /**
     * Separate from AldavexNativeActivity.AppSuspended. It follows the process lifecycle and stays
     * true until the first ON_RESUME.
     */
    public static boolean AppSuspended = true;

    public AldavexUncaughtExceptionHandler(LogExceptionsCallbacksInterface logCallbacks) {
        _logCallbacks = logCallbacks;
        // The previous handler is captured when this object is constructed. Installing this object
        // as the default must therefore come afterwards, or it would capture itself and forward
        // each crash back into this method.
        _oldUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
    }


    public void initLifecycleObserver(){
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void onPause() {
        AppSuspended = true;
        Log.v("Elsavio", "UnityPlayerActivity called onPause");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void onResume() {
        AppSuspended = false;
        Log.v("Elsavio", "UnityPlayerActivity called onResume");
    }


    @Override
    public void uncaughtException(final Thread thread, final Throwable e) {
        Log.d(TAG, "uncaughtException processing...");

        try {
            StringWriter exception = new StringWriter();
            PrintWriter printWriter = new PrintWriter(exception);
            e.printStackTrace(printWriter);

            String strException = exception.toString();

            if (_logCallbacks != null) {
                if(e instanceof OutOfMemoryError){
                    // Passes true only when the last process event was ON_RESUME, meaning the app
                    // was in the foreground when memory ran out.
                    _logCallbacks.onOOM(!AppSuspended);
                }

                _logCallbacks.onException(e.getMessage(), strException);
            }

        } catch (Exception ex) {
            Log.e(TAG, "Caught exception in exception handler");
        } finally {
            // This runs even when building or reporting the trace fails, so the earlier handler
            // still receives every crash.
            if (_oldUncaughtExceptionHandler != null) {
                _oldUncaughtExceptionHandler.uncaughtException(thread, e);
            }
        }
    }
}
