/*
 * Routes process lifecycle events to the handler's onPause and onResume methods by direct calls
 * rather than reflection. The lifecycle library finds an adapter by this class-name pattern.
 */
package com.aldavex.unityplugins;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AldavexUncaughtExceptionHandler_LifecycleAdapter implements GeneratedAdapter {
    final AldavexUncaughtExceptionHandler mReceiver;

    AldavexUncaughtExceptionHandler_LifecycleAdapter(AldavexUncaughtExceptionHandler receiver) {
        this.mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            // The handler has no ON_ANY method, so the catch-all pass does nothing.
            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            // When a logger is given, approveCall stops the same method from running twice for one
            // event.
            if (!hasLogger || logger.approveCall("onPause", 1)) {
                this.mReceiver.onPause();
            }

        } else if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("onResume", 1)) {
                this.mReceiver.onResume();
            }

        }
    }
}
