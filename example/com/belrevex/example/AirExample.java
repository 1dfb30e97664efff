/*
 * Plays the AIR runtime and the user around the SDK's native extension in one Robolectric test.
 * AirActivity forwards each lifecycle state and activity result to the AndroidActivityWrapper
 * singleton. The extension's functions are looked up by name and called with FREObject arguments,
 * while Screens drives the SDK's screens and prints the log of one tag. After each call, await
 * idles the main looper until the status event that the call should cause has been logged, so
 * every step starts only after the one before it has finished. A local server is set as HTTP proxy
 * first and is stopped in the finally block.
 */
package com.belrevex.example;

import static com.belrevex.example.Screens.logIn;
import static com.belrevex.example.Screens.start;
import static com.belrevex.sdk.activity.SdkFixture.button;
import static com.belrevex.sdk.activity.SdkFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.belrevex.open.fastaccess.air.SDKExtension;
import com.belrevex.sdk.activity.SdkFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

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
        /**
         * Prints the state, then hands it to the wrapper. Each override below calls super first,
         * so the wrapper hears of a state only after Android has applied it.
         */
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
            // The result is printed and passed on after super has run, in the same order as the
            // states.
            super.onActivityResult(requestCode, resultCode, data);
            System.out.println("activity result " + requestCode + " " + resultCode);
            AndroidActivityWrapper.GetAndroidActivityWrapper().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Screens keeps its count of printed messages across calls, so each message logged under the
     * tag "AIR" is printed once, even when an await returns in the middle of a batch.
     */
    private final Screens screens = new Screens("AIR");
    /**
     * Filled in run() before the first call(); call() would throw NullPointerException without it.
     */
    private Map<String, FREFunction> functions;
    private FREContext context;

    /** Runs the main looper and prints each new status event; returns once one with this code came. */
    private void await(String code) throws InterruptedException {
        // With a null code, the messages still pending are printed and the method returns without
        // waiting. The trailing space stops a prefix match: "StatusEvent code=logout " does not
        // match an event whose code is "logout_x".
        screens.await(code == null ? null : "StatusEvent code=" + code + " ");
    }

    private FREObject call(String name, Object... args) throws Exception {
        FREObject[] values = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            // Only Integer and String arguments work: an Integer becomes an int FREObject, and
            // anything else is cast to String, so any other type throws ClassCastException.
            values[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
        }
        System.out.println("call " + name);
        // A name with no registered function makes get return null and throws
        // NullPointerException.
        return functions.get(name).call(context, values);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        server.useAsHttpProxy();
        try {
            ActivityController<AirActivity> controller = Robolectric.buildActivity(AirActivity.class).setup();
            AirActivity activity = controller.get();
            // The activity is registered with the wrapper only after setup() has already taken it
            // through create, start and resume.
            AndroidActivityWrapper.GetAndroidActivityWrapper().setActivity(activity);

            FREExtension extension = new SDKExtension();
            extension.initialize();
            context = extension.createContext("");
            functions = context.getFunctions();

            call("init");
            // init starts a splash for a result. That splash must be run to its end and its result
            // handed back before init_success is logged.
            Screens.splash(activity);
            await("init_success");

            // The first login uses a wrong password and must end in login_fail, and the second
            // must end in login_success.
            call("login", "first try");
            logIn(activity, "demo", "wrong");
            await("login_fail");
            call("login", "second try");
            logIn(activity, "demo", "demo123");
            await("login_success");

            call("pay", 6, "gem pack", "order-42");
            // pay starts an activity. It is built from the started intent and its button is
            // clicked, and pay_success is expected after that.
            Intent notify = waitFor(() -> shadowOf(activity).getNextStartedActivity());
            button(start(notify).getWindow(), "支付").performClick();
            await("pay_success");

            call("setExtRoleData", "{\"ACTION\":\"1\",\"ROLE_ID\":\"r1\",\"ROLE_NAME\":\"Hero\",\"ROLE_LEVEL\":\"3\",\"ZONE_ID\":\"1\",\"ZONE_NAME\":\"One\"}");
            Screens.roleDataDialog();

            System.out.println("getMetaDataConfig -> " + call("getMetaDataConfig", "game_package_product_id").getAsString());
            System.out.println("getChannelLable -> " + call("getChannelLable").getAsString());

            call("getServerList", "1.0");
            await("getServerList_success");
            call("selectServer", "2");
            await("selectServer_success");
            // Server "99" is expected to fail where "2" succeeded.
            call("selectServer", "99");
            await("selectServer_fail");
            call("sendBIData", "level_up", "{\"level\":\"4\"}");
            await("sendBI_result");
            call("log", "hello from ActionScript");

            controller.pause().stop();
            // Stopping and then restarting relays RESTARTED as well as the other states.
            controller.restart().resume();

            call("exit");
            // exit shows a dialog. The button with that label is clicked and exit_by_game is
            // awaited before the dialog is dismissed.
            Dialog exitDialog = waitFor(SdkFixture::shown);
            button(exitDialog.getWindow(), "模拟渠道无自己的退出界面").performClick();
            await("exit_by_game");
            exitDialog.dismiss();

            call("logout");
            Screens.confirm();
            await("logout");

            call("release");
            context.dispose();
            extension.dispose();
            controller.pause().stop().destroy();
            // After teardown, the events still pending are printed.
            await(null);
        } finally {
            server.stop();
        }
    }
}
