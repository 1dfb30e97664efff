package com.belrevex.example;

import static com.belrevex.sdk.activity.SdkFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.sdk.activity.SdkFixture;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The device's and the user's part in the SDK examples: the main looper, the screens, the messages of one log tag
 * (the finding of views and dialogs is the tests' SdkFixture's).
 */
class Screens {
    private final String tag;
    private int printed;

    Screens(String tag) {
        this.tag = tag;
    }

    /** Runs the main looper, printing each new message of the tag; returns once one starts with start (null: none left). */
    void await(String start) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(tag);
            while (printed < messages.size()) {
                String message = messages.get(printed++).msg;
                System.out.println(message);
                if (start != null && message.startsWith(start)) return;
            }
            if (start == null) return;
        }
        throw new AssertionError("no message " + start);
    }

    /** Android's part: builds the activity that an intent names. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Shows the splash that host started for a result to its end and hands the result back. */
    static void splash(Activity host) throws Exception {
        ShadowActivity.IntentForResult splashIntent = waitFor(() -> shadowOf(host).getNextStartedActivityForResult());
        Activity splash = start(splashIntent.intent);
        while (!splash.isFinishing()) ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        shadowOf(host).clearNextStartedActivities();
        shadowOf(host).receiveResult(splashIntent.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
    }

    /** The user's part on the channel's login screen. */
    static void logIn(Activity host, String user, String password) throws Exception {
        SdkFixture.enter((FastAccessLoginActivity) start(waitFor(() -> shadowOf(host).getNextStartedActivity())), user, password);
    }

    /** Prints the role data confirmation and closes it. */
    static void roleDataDialog() {
        AlertDialog roleDialog = (AlertDialog) waitFor(SdkFixture::shown);
        System.out.println("role data dialog:\n" + SdkFixture.views(roleDialog.getWindow().getDecorView(), TextView.class).stream()
                .filter(v -> v.getText().toString().contains("ROLE_ID")).findFirst().get().getText());
        roleDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Confirms the question on screen. */
    static void confirm() {
        ((AlertDialog) waitFor(SdkFixture::shown)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
