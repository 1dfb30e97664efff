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

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.belrevex.open.fastaccess.air.SDKExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import standin.server.StandInServer;

/**
 * The Adobe AIR runtime's part for the SDK's native extension: an activity behind the
 * AndroidActivityWrapper, SDKExtension.createContext, functions called by name with FREObject
 * arguments, the activity's states and results relayed, every status event printed as it arrives.
 * Run: mvn -o -q test -Dtest=AirExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AirExample {

    /** The activity AIR runs in: it hands its states and results to the wrapper, as the runtime does. */
    public static class AirActivity extends Activity {
        private static void relay(ActivityState state) {
            System.out.println("activity state " + state);
            AndroidActivityWrapper.GetAndroidActivityWrapper().onStateChanged(state);
        }

        @Override protected void onStart() { super.onStart(); relay(ActivityState.STARTED); }
        @Override protected void onRestart() { super.onRestart(); relay(ActivityState.RESTARTED); }
        @Override protected void onResume() { super.onResume(); relay(ActivityState.RESUMED); }
        @Override protected void onPause() { super.onPause(); relay(ActivityState.PAUSED); }
        @Override protected void onStop() { super.onStop(); relay(ActivityState.STOPPED); }
        @Override protected void onDestroy() { super.onDestroy(); relay(ActivityState.DESTROYED); }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            System.out.println("activity result " + requestCode + " " + resultCode);
            AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode, resultCode, data);
        }
    }

    private int printed;
    private Map<String, FREFunction> functions;
    private FREContext context;

    /** Runs the main looper and prints each new status event; returns once one with this code came. */
    private String await(String code) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("AIR");
            while (printed < events.size()) {
                String event = events.get(printed++).msg;
                System.out.println(event);
                if (code != null && event.startsWith("StatusEvent code=" + code + " ")) return event;
            }
            if (code == null) return null;
        }
        throw new AssertionError("no status event " + code);
    }

    private FREObject call(String name, Object... args) throws Exception {
        FREObject[] values = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
        }
        System.out.println("call " + name);
        return functions.get(name).call(context, values);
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

    /** The user's part on the channel's login screen. */
    private void logIn(Activity host, String user, String password) throws Exception {
        Intent intent = waitFor(() -> shadowOf(host).getNextStartedActivity());
        View root = start(intent).getWindow().getDecorView();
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
            ActivityController<AirActivity> controller = Robolectric.buildActivity(AirActivity.class).setup();
            AirActivity activity = controller.get();
            AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);

            FREExtension extension = new SDKExtension();
            extension.initialize();
            context = extension.createContext("");
            functions = context.getFunctions();

            call("init");
            ShadowActivity.IntentForResult splashIntent = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult());
            Activity splash = start(splashIntent.intent);
            while (!splash.isFinishing()) ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            shadowOf(activity).clearNextStartedActivities();
            shadowOf(activity).receiveResult(splashIntent.intent, shadowOf(splash).getResultCode(), shadowOf(splash).getResultIntent());
            await("init_success");

            call("login", "first try");
            logIn(activity, "demo", "wrong");
            await("login_fail");
            call("login", "second try");
            logIn(activity, "demo", "demo123");
            await("login_success");

            call("pay", 6, "gem pack", "order-42");
            Intent notify = waitFor(() -> shadowOf(activity).getNextStartedActivity());
            button(start(notify).getWindow().getDecorView(), "支付").performClick();
            await("pay_success");

            call("setExtRoleData", "{\"ACTION\":\"1\",\"ROLE_ID\":\"r1\",\"ROLE_NAME\":\"Hero\",\"ROLE_LEVEL\":\"3\",\"ZONE_ID\":\"1\",\"ZONE_NAME\":\"One\"}");
            AlertDialog roleDialog = (AlertDialog) waitFor(AirExample::shown);
            System.out.println("role data dialog:\n" + ((TextView) views(roleDialog.getWindow().getDecorView(),
                    v -> v instanceof TextView && ((TextView) v).getText().toString().contains("ROLE_ID"), new ArrayList<>()).get(0)).getText());
            roleDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

            System.out.println("getMetaDataConfig -> " + call("getMetaDataConfig", "game_package_product_id").getAsString());
            System.out.println("getChannelLable -> " + call("getChannelLable").getAsString());

            call("getServerList", "1.0");
            await("getServerList_success");
            call("selectServer", "2");
            await("selectServer_success");
            call("selectServer", "99");
            await("selectServer_fail");
            call("sendBIData", "level_up", "{\"level\":\"4\"}");
            await("sendBI_result");
            call("log", "hello from ActionScript");

            controller.pause().stop();
            controller.restart().resume();

            call("exit");
            Dialog exitDialog = waitFor(AirExample::shown);
            button(exitDialog.getWindow().getDecorView(), "模拟渠道无自己的退出界面").performClick();
            await("exit_by_game");
            exitDialog.dismiss();

            call("logout");
            AlertDialog confirm = (AlertDialog) waitFor(AirExample::shown);
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await("logout");

            call("release");
            context.dispose();
            extension.dispose();
            controller.pause().stop().destroy();
            await(null);
        } finally {
            server.stop();
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
