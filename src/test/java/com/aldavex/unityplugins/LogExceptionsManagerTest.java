/*
 * Tests LogExceptionsManager in two ways. Uncaught throwables go to the callbacks and then to the
 * previously installed default handler. The AppSuspended flag tracks the process lifecycle. Init
 * replaces the process-wide default handler, so each test restores the one captured when the test
 * object was built.
 */
package com.aldavex.unityplugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogExceptionsManagerTest {
    /**
     * This is captured when the test object is built, before Init installs its own handler.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /**
     * Each body runs on its own thread, so its throwable reaches the default uncaught handler.
     * Joining makes sure the handlers have finished before the assertions.
     */
    private static void crash(Runnable body) throws InterruptedException {
        Thread thread = new Thread(body);
        thread.start();
        thread.join();
    }

    @Test
    public void uncaughtThrowablesReachCallbacksThenPreviousHandler() throws Exception {
        List<String> calls = new ArrayList<>();
        // This handler is installed before Init, so Init keeps it as the previous handler and
        // calls it last.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> calls.add("previous " + e.getMessage()));
        LogExceptionsManager.Init(new LogExceptionsCallbacksInterface() {
            public void onOOM(boolean isForeground) { calls.add("oom " + isForeground); }
            public void onException(String message, String stackTrace) {
                calls.add("exception " + message + " " + stackTrace.contains("LogExceptionsManagerTest"));
            }
        });
        // A plain exception gives onException and then the previous handler.
        crash(() -> { throw new RuntimeException("boom"); });
        // An OutOfMemoryError first gives onOOM (false here), then onException, then the previous
        // handler.
        crash(() -> { throw new OutOfMemoryError("heap"); });
        // The stack trace check confirms the full trace, including the test class, is passed on.
        assertEquals(List.of("exception boom true", "previous boom",
                "oom false", "exception heap true", "previous heap"), calls);
    }

    @Test
    public void appSuspendedFollowsTheProcessLifecycle() {
        // Registering the lifecycle-process provider starts ProcessLifecycleOwner tracking
        // activities. Init(null) accepts a missing callbacks object.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.aldavex.shadowfightarena.lifecycle-process");
        LogExceptionsManager.Init(null);
        // Runs lifecycle setup that was posted to the main looper before any activity starts.
        ShadowLooper.idleMainLooper();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(AldavexUncaughtExceptionHandler.AppSuspended);
        activity.pause();
        // ProcessLifecycleOwner delays pause events, so the flag changes only after a second of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AldavexUncaughtExceptionHandler.AppSuspended);
        // Resume is delivered at once, with no idle needed.
        activity.resume();
        assertFalse(AldavexUncaughtExceptionHandler.AppSuspended);
        // Finishing the activity and idling lets the delayed stop events run within this test.
        activity.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
