/*
 * Drives the AIR extension context by calling its registered functions by name with FREObject
 * arguments, under Robolectric, with a StandInServer acting as the HTTP proxy. Answers come back
 * as log lines under the tag "AIR" shaped "StatusEvent code=X level=Y", which event polls for and
 * then clears. Calls that reach the SDK are read from the "fastaccess" log tag through sdkLog.
 * setUp binds a fresh activity to the AIR activity wrapper before the context is created, and
 * tearDown disposes the context and then stops the server. The tests cover a whole session, how
 * arguments are read, and the forwarding of activity states until the context is disposed.
 */
package com.belrevex.open.fastaccess.air;

import static com.belrevex.sdk.activity.SdkFixture.button;
import static com.belrevex.sdk.activity.SdkFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityState;
import com.adobe.fre.FREObject;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSSplashActivity;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;
import com.belrevex.sdk.activity.SdkFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import standin.server.StandInServer;

/** The AIR runtime's part (stand-in) calling the extension's functions by name. */
@RunWith(RobolectricTestRunner.class)
public class SDKContextTest {
    private StandInServer server;
    private Activity activity;
    private SDKContext context;
    /**
     * Obtained once per test instance through the static GetAndroidActivityWrapper; setUp points
     * it at each test's new activity, and the tests feed states and results into it as the AIR
     * runtime would.
     */
    private final AndroidActivityWrapper wrapper = AndroidActivityWrapper.GetAndroidActivityWrapper();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // HTTP requests made by the SDK are routed through this server, so the tests can inspect
        // them with getRequests and the SDK receives the server's answers.
        server.useAsHttpProxy();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Bound before the context exists because the functions start the splash, the screens and
        // the dialogs from this activity (see initialise and opened).
        wrapper.setActivity(activity);
        // createContext is given an empty type string; the result is cast to SDKContext so the
        // tests can reach getFunctions and dispose.
        context = (SDKContext) new SDKExtension().createContext("");
    }

    @After
    public void tearDown() {
        // The last test has already disposed twice, so this is a further call on an already
        // disposed context.
        context.dispose();
        server.stop();
    }

    private FREObject call(String name, Object... args) throws Exception {
        // An Integer becomes a numeric FREObject and any other value is cast to String, so other
        // types fail here; call("pay", 6, "gem", "order-1") passes a number and two strings.
        FREObject[] values = new FREObject[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i]) : FREObject.newObject((String) args[i]);
        }
        // The function is looked up by the name it was registered under and is called with this
        // context, as the runtime does.
        return context.getFunctions().get(name).call(context, values);
    }

    /** The level of the first status event with this code; the events seen are consumed. */
    private String event(String code) {
        // waitFor repeats the lookup until it yields a non-null value. The trailing space after
        // the code keeps "login" from matching "login_success", and 7 is the length of " level=",
        // so "StatusEvent code=login_fail level=" gives "".
        String level = waitFor(() -> ShadowLog.getLogsForTag("AIR").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("StatusEvent code=" + code + " ")).findFirst().map(m -> m.substring(m.indexOf(" level=") + 7)).orElse(null));
        // Clears every tag, including "fastaccess", so the next event or sdkLog call sees only
        // later lines.
        ShadowLog.clear();
        return level;
    }

    private List<String> sdkLog(String... names) {
        List<String> wanted = List.of(names);
        // Keeps only messages that equal one of the names exactly, in log order and with repeats.
        return ShadowLog.getLogsForTag("fastaccess").stream().map(l -> l.msg).filter(wanted::contains).collect(Collectors.toList());
    }

    /** Calls the function until it opens a screen. */
    private <A extends Activity> A opened(Class<A> screen, String name, Object... args) {
        // SdkFixture.opened runs the call and gives back the intent of the screen it started,
        // which is then built and set up; the checked exception from call is wrapped because the
        // lambda cannot throw it.
        return Robolectric.buildActivity(screen, SdkFixture.opened(activity, () -> {
            try {
                call(name, args);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        })).setup().get();
    }

    private void initialise() throws Exception {
        call("init");
        // The splash is started for a result on the bound activity but is never run; its result is
        // answered directly through the wrapper below.
        ShadowActivity.IntentForResult splash = waitFor(() -> shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(FASTACCESSSplashActivity.class.getName(), splash.intent.getComponent().getClassName());
        // Cleared so that later lookups of started activities do not find the splash again.
        shadowOf(activity).clearNextStartedActivities();
        wrapper.onActivityResult(splash.requestCode, Activity.RESULT_OK, null);
        JSONObject init = JSON.parseObject(event("init_success"));
        assertEquals("fastaccess", init.getString("channel"));
        // Compared with the String "1", so these values must be JSON strings; a JSON number would
        // fail assertEquals.
        assertEquals("1", init.get("channelId"));
        assertEquals("fastaccess_bi", init.get("biChannel"));
        assertEquals("1", init.get("productId"));
    }

    private void logIn(String password) {
        // "extra" is the login function's argument; "demo" is typed as the user name on the screen
        // that opens.
        SdkFixture.enter(opened(FastAccessLoginActivity.class, "login", "extra"), "demo", password);
    }

    @Test
    public void functionsCalledByNameAnswerThroughStatusEvents() throws Exception {
        initialise();
        logIn("wrong");
        // A failed login answers with an empty level.
        assertEquals("", event("login_fail"));
        logIn("demo123");
        JSONObject user = JSON.parseObject(event("login_success"));
        assertEquals(10001, user.getIntValue("uid"));
        assertEquals("demo", user.getString("userName"));
        // The token is read from the static login response that the successful login filled.
        String token = AbstractChannelInterfaceImpl.userLoginResponse.getAccessToken();
        assertEquals(token, user.getString("token"));
        assertEquals(List.of(), SdkFixture.loggedBySdk(token));
        assertEquals("10001", user.getString("channelUid"));

        // ROLE_LEVEL is a JSON number here, and the saved request is expected to carry roleLv=12.
        call("setExtRoleData", "{\"ACTION\":\"1\",\"ROLE_ID\":\"r7\",\"ROLE_NAME\":\"Hero\",\"ROLE_LEVEL\":12,\"ZONE_ID\":\"2\"}");
        // Waits until the server has received the saveGameInfo request carrying this role's id and
        // level.
        waitFor(() -> server.getRequests().stream().filter(r -> r.contains("saveGameInfo.hl") && r.contains("roleId=r7") && r.contains("roleLv=12")).findFirst().orElse(null));

        call("getServerList", "1.0");
        assertTrue(JSON.parseObject(event("getServerList_success")).getJSONArray("serverList").size() > 0);
        call("selectServer", "2");
        assertEquals("", event("selectServer_success"));
        call("selectServer", "99");
        // "99" is not in the list fetched just before, so the selection fails with the SDK's exact
        // message.
        assertEquals("服务器ID不对，请先获取服务器列表！", event("selectServer_fail"));
        call("sendBIData", "level_up", "{\"level\":\"4\"}");
        assertEquals("received level_up", JSON.parseObject(event("sendBI_result")).getString("desc"));

        // 6 is passed as an Integer because pay reads its first argument as a number; "order-1"
        // must then appear in the validation request.
        Activity cashier = opened(FastAccessNotifyActivity.class, "pay", 6, "gem", "order-1");
        button(cashier.getWindow(), "支付").performClick();
        String orderId = event("pay_success");
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("validate_belrevex") && r.contains("order-1")));
        // The pay_success level is the order id that the notify screen received as its "data"
        // extra.
        assertEquals(cashier.getIntent().getStringExtra("data"), orderId);

        call("logout");
        // Logout only takes effect after the confirmation dialog's positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        event("logout");
        call("exit");
        // The exit dialog offers two buttons; this one answers exit_by_game at once.
        button(ShadowDialog.getLatestDialog().getWindow(), "模拟渠道无自己的退出界面").performClick();
        assertEquals("自定义退出代码", event("exit_by_game"));
        // No other dialog opened in between, so the latest dialog is still the exit dialog; its
        // second button asks for confirmation before exit_by_channel.
        button(ShadowDialog.getLatestDialog().getWindow(), "模拟渠道有自己的退出界面").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("渠道退出成功", event("exit_by_channel"));
    }

    @Test
    public void argumentsAreReadAsEachFunctionDocuments() throws Exception {
        // With no login, getServerList must answer with the "Please Login First!" failure.
        AbstractChannelInterfaceImpl.userLoginResponse = null;
        call("getServerList", "1.0");
        assertEquals("Please Login First!", event("getServerList_fail"));
        // An unknown meta-data key gives an empty string, not null.
        assertEquals("", call("getMetaDataConfig", "no_such_key").getAsString());
        assertEquals("fastaccess", call("getChannelLable").getAsString());
        call("log", "from ActionScript");
        assertTrue(ShadowLog.getLogsForTag(SDKContext.TAG).stream().anyMatch(l -> l.msg.equals("from ActionScript")));

        // a value that is no String: read errors become IllegalStateException, except in login
        assertThrows(IllegalStateException.class, () -> call("getServerList", 1));
        // The amount is given as a String where pay reads a number, so the read error surfaces as
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> call("pay", "6", "gem", "x"));
        // Arguments are read by index, so too few of them raise ArrayIndexOutOfBoundsException.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> call("getMetaDataConfig"));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> call("sendBIData", "only the event"));
        ShadowLog.clear();
        // A number where login reads its argument is not thrown: the function returns null and
        // still calls the SDK's login once.
        assertNull(call("login", 5));
        assertEquals(List.of("login"), sdkLog("login"));
    }

    @Test
    public void activityStatesAndResultsReachFastSdkUntilDisposed() throws Exception {
        ShadowLog.clear();
        // Each state is sent once, in this order, and the SDK is expected to log the matching
        // callbacks in the same order.
        for (ActivityState state : new ActivityState[]{ActivityState.PAUSED, ActivityState.STOPPED, ActivityState.RESTARTED,
                ActivityState.STARTED, ActivityState.RESUMED, ActivityState.DESTROYED}) {
            wrapper.onStateChanged(state);
        }
        // Request code 77 was never used by the SDK, yet the result is still forwarded and logged.
        wrapper.onActivityResult(77, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume", "onDestroy", "onActivityResult"),
                sdkLog("onPause", "onStop", "onRestart", "onStart", "onResume", "onDestroy", "onActivityResult"));

        ShadowLog.clear();
        // release reaches the SDK as onDestroy followed by applicationDestroy.
        call("release");
        assertEquals(List.of("onDestroy", "applicationDestroy"), sdkLog("onDestroy", "applicationDestroy"));

        ShadowLog.clear();
        // Disposing twice must not throw; after disposal, states and results from the wrapper no
        // longer reach the SDK.
        context.dispose();
        context.dispose();
        wrapper.onStateChanged(ActivityState.RESUMED);
        wrapper.onActivityResult(2, Activity.RESULT_OK, null);
        assertEquals(List.of(), sdkLog("onResume", "onActivityResult"));
    }
}
