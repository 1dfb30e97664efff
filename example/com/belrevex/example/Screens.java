package com.belrevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** The device's and the user's part in the SDK examples: the main looper, the screens, the messages of one log tag. */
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

    static <T> T waitFor(Supplier<T> get) throws InterruptedException {
        T value;
        for (long end = System.currentTimeMillis() + 20000; (value = get.get()) == null; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
        }
        return value;
    }

    static List<View> views(View view, Predicate<View> match, List<View> found) {
        if (match.test(view)) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), match, found);
        }
        return found;
    }

    static View button(View root, String text) {
        return views(root, v -> v instanceof Button && text.equals(((Button) v).getText().toString()), new ArrayList<>()).get(0);
    }

    /** The dialog on screen (not a request's progress dialog). */
    static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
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
        View root = start(waitFor(() -> shadowOf(host).getNextStartedActivity())).getWindow().getDecorView();
        List<View> fields = views(root, v -> v instanceof EditText, new ArrayList<>());
        ((EditText) fields.get(0)).setText(user);
        ((EditText) fields.get(1)).setText(password);
        button(root, "登录").performClick();
    }

    /** Prints the role data confirmation and closes it. */
    static void roleDataDialog() throws InterruptedException {
        AlertDialog roleDialog = (AlertDialog) waitFor(Screens::shown);
        System.out.println("role data dialog:\n" + ((TextView) views(roleDialog.getWindow().getDecorView(),
                v -> v instanceof TextView && ((TextView) v).getText().toString().contains("ROLE_ID"), new ArrayList<>()).get(0)).getText());
        roleDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Confirms the question on screen. */
    static void confirm() throws InterruptedException {
        ((AlertDialog) waitFor(Screens::shown)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
