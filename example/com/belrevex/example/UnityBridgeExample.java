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

import com.belrevex.fastsdk.unity.demo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import standin.server.StandInServer;

/**
 * The Unity scripts' part for the SDK's Unity bridge: MainActivity's public methods called in the
 * order a game calls them, every UnitySendMessage printed as it arrives.
 * Run: mvn -o -q test -Dtest=UnityBridgeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeExample {
    private int printed;

    /** Runs the main looper, printing each new message; returns the first one for this method. */
    private String await(String method) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag("Unity");
            while (printed < messages.size()) {
                String message = messages.get(printed++).msg;
                System.out.println(message);
                if (method != null && message.startsWith("UnitySendMessage SDKListener " + method + " ")) return message;
            }
            if (method == null) return null;
        }
        throw new AssertionError("no message for " + method);
    }

    private static <T> T waitFor(Supplier<T> get) throws InterruptedException {
        T value;
        for (long end = System.currentTimeMillis() + 20000; (value = get.get()) == null; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
        }
        return value;
    }

    private static List<View> views(View view, Predicate<View> match, List<View> found) {
        if (match.test(view)) found.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), match, found);
        }
        return found;
    }

    private static View button(View root, String text) {
        return views(root, v -> v instanceof Button && text.equals(((Button) v).getText().toString()), new ArrayList<>()).get(0);
    }

    /** The dialog on screen (not a request's progress dialog). */
    private static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** Android's part: builds the activity that an intent names. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The player's part on the channel's login screen. */
    private static void logIn(Activity game, String user, String password) throws Exception {
        View root = start(waitFor(() -> shadowOf(game).getNextStartedActivity())).getWindow().getDecorView();
        List<View> fields = views(root, v -> v instanceof EditText, new ArrayList<>());
        ((EditText) fields.get(0)).setText(user);
        ((EditText) fields.get(1)).setText(password);
        button(root, "登录").performClick();
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        server.useAsHttpProxy();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity game = controller.get();

            game.doInit("SDKListener", "OnInit", "OnLogin", "OnPay", "OnMaintenance");
            await("OnInit");
            ShadowActivity.IntentForResult splashIntent = waitFor(() -> shadowOf(game).getNextStartedActivityForResult());
            Activity splash = start(splashIntent.intent);
            while (!splash.isFinishing()) ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            shadowOf(game).clearNextStartedActivities();
            shadowOf(game).receiveResult(splashIntent.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
            await("OnInit");
            game.doInit("SDKListener", "OnInit", "OnLogin", "OnPay", "OnMaintenance");
            await("OnInit");

            System.out.println("getSdkVersion -> " + game.getSdkVersion());
            System.out.println("getMainifestMetaData(game_package_product_id) -> \"" + game.getMainifestMetaData("game_package_product_id") + "\"");
            System.out.println("getSpecialFunctionCodes -> " + game.getSpecialFunctionCodes());
            System.out.println("hasFunctionCode(100) -> " + game.hasFunctionCode(100) + ", hasFunctionCode(7) -> " + game.hasFunctionCode(7));

            game.doLogin("first try");
            logIn(game, "demo", "wrong");
            await("OnLogin");
            game.doLogin("second try");
            logIn(game, "demo", "demo123");
            await("OnLogin");

            game.doGetServers("SDKListener", "OnServers", "1.0");
            await("OnServers");
            game.doSelectServer("SDKListener", "OnSelect", "2");
            await("OnSelect");

            game.setExtData("{\"ACTION\":\"1\",\"ROLE_ID\":\"r1\",\"ROLE_NAME\":\"Hero\",\"ROLE_LEVEL\":\"3\",\"ZONE_ID\":\"2\",\"ZONE_NAME\":\"S2 Dusk\"}");
            AlertDialog roleDialog = (AlertDialog) waitFor(UnityBridgeExample::shown);
            System.out.println("role data dialog:\n" + ((TextView) views(roleDialog.getWindow().getDecorView(),
                    v -> v instanceof TextView && ((TextView) v).getText().toString().contains("ROLE_ID"), new ArrayList<>()).get(0)).getText());
            roleDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            game.setExtData("level 3");
            ShadowLooper.idleMainLooper();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

            game.doPay(6, "gem pack", "cb-1", "{\"itemId\":\"x\",\"count\":2}");
            Intent cashier = waitFor(() -> shadowOf(game).getNextStartedActivity());
            game.doPay(6, "gem pack", "cb-2", "{\"itemId\":\"x\",\"count\":2}");
            await("OnPay");
            button(start(cashier).getWindow().getDecorView(), "支付").performClick();
            await("OnPay");

            game.doSendBIData("SDKListener", "OnBI", "level_up", "{\"level\":\"4\"}");
            await("OnBI");
            game.invokeSpecialFunction("SDKListener", 100, "[]", "[\"OnItems\"]");
            await("OnItems");
            game.runOnAndroidUIThread("SDKListener", "OnUiThread");
            await("OnUiThread");
            game.showToast("hello from Unity");
            ShadowLooper.idleMainLooper();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

            controller.pause().stop();
            controller.restart().resume();

            game.doExit("SDKListener", "OnExit");
            Dialog exitDialog = waitFor(UnityBridgeExample::shown);
            button(exitDialog.getWindow().getDecorView(), "模拟渠道无自己的退出界面").performClick();
            await("OnExit");
            exitDialog.dismiss();

            game.doLogout("bye");
            AlertDialog confirm = (AlertDialog) waitFor(UnityBridgeExample::shown);
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await("OnLogin");

            game.releaseResource();
            controller.pause().stop().destroy();
            await(null);
        } finally {
            server.stop();
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
