/*
 * Exercises the channel SDK through FastSdk, started from a Host activity that forwards every
 * lifecycle call, result, intent and key press the way the game's activity does, with a
 * StandInServer as the HTTP proxy. What the game's callbacks receive is appended to events as
 * short strings, and await and awaitRequest poll with waitFor for the first matching event or
 * server request without consuming it. newProcess clears the static channel singleton and login
 * between phases, because the SDK keeps them in static fields. Building a Host starts init from
 * onCreate; finishInit then runs the splash and hands its result back to the Host, and login, pay
 * and the server list are refused until that has happened. The tests also cover the permission
 * flow and BuildPackageInfo's main.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.belrevex.sdk.activity.SdkFixture.views;
import static com.belrevex.sdk.activity.SdkFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.belrevex.open.fastaccess.channel.callback.LoginCallback;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSSplashActivity;
import com.belrevex.open.fastaccess.channel.permission.Permission;
import com.belrevex.open.fastaccess.channel.permission.PermissionUtil;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;
import com.belrevex.sdk.activity.SdkFixture;
import com.belrevex.sdk.common.RStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * The SDK's functions, each started from FastSdk by a host activity that relays its life cycle
 * the way the game's activity does, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FastSdkTest {

    /** The game's activity: hands its life cycle and results to FastSdk. */
    public static class Host extends Activity {
        /**
         * Static because Robolectric constructs Host itself; setUp assigns it before any Host is
         * built.
         */
        static InitCallback initCallback;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Init starts here, so merely building a Host begins the init, including its network
            // check and config request.
            FastSdk.onCreate(this, initCallback);
        }

        @Override
        protected void onStart() {
            super.onStart();
            FastSdk.onStart(this);
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            FastSdk.onRestart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            FastSdk.onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            FastSdk.onPause(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            FastSdk.onStop(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            FastSdk.onDestroy(this);
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            FastSdk.onConfigurationChanged(this, newConfig);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // finishInit delivers the splash result through this override to FastSdk.
            FastSdk.onActivityResult(this, requestCode, resultCode, data);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            // Forwarded without the activity; everyLifecycleCallReachesTheChannelAndIsRecorded
            // needs this call too.
            FastSdk.onNewIntent(intent);
        }

        @Override
        protected void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            FastSdk.onSaveInstanceState(outState);
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            // Also one of the calls the lifecycle test expects to reach the channel.
            FastSdk.onBackPressed();
        }
    }

    private StandInServer server;
    private ActivityController<Host> controller;
    private Host host;
    /** What the game's callbacks received, in order. */
    private final List<String> events = new ArrayList<>();

    /**
     * On success the message is the order id, which payChecksThenTwoItemsArePaid expects to be all
     * digits.
     */
    private final PayCallback payCallback = new PayCallback() {
        public void onSuccess(String message) {
            events.add("pay ok " + message);
        }

        public void onFail(String message) {
            events.add("pay fail " + message);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        // the init's network probe is an https request: it goes to the stand-in too and fails there
        server.useAsHttpProxy();
        // The callback must be set before newProcess and before any Host is built, since
        // Host.onCreate reads it.
        Host.initCallback = new InitCallback() {
            public void onInitSuccess(String customParam) {
                events.add("init ok");
            }

            public void onInitFail(String customParam) {
                events.add("init fail " + customParam);
            }
        };
        // Each test starts with no channel object and no login, whatever an earlier test left in
        // the static fields.
        newProcess();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Forgets the channel singleton and the login, as a new process would. */
    private static void newProcess() throws Exception {
        // The field is private, so it is cleared through reflection.
        Field singleton = AbstractChannelInterfaceImpl.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        AbstractChannelInterfaceImpl.userLoginResponse = null;
    }

    private String await(String eventPrefix) {
        // The first match wins and nothing is removed, so callers clear events, or remove earlier
        // entries, before awaiting the same prefix again.
        return waitFor(() -> events.stream().filter(e -> e.startsWith(eventPrefix)).findFirst().orElse(null));
    }

    private String awaitRequest(String part) {
        // Also returns the first match, so a request sent earlier in the test already satisfies
        // it.
        return waitFor(() -> server.getRequests().stream().filter(r -> r.contains(part)).findFirst().orElse(null));
    }

    private long requests(String part) {
        // Counts only the requests that have arrived so far and does not wait.
        return server.getRequests().stream().filter(r -> r.contains(part)).count();
    }

    private void startHost() {
        // setup runs create, start and resume, so init starts while this line runs.
        controller = Robolectric.buildActivity(Host.class).setup();
        host = controller.get();
    }

    private void init() {
        startHost();
        finishInit();
    }

    /** Plays the splash that the host's init starts; returns once onInitSuccess came. */
    private void finishInit() {
        ShadowActivity.IntentForResult splashIntent = waitFor(() -> shadowOf(host).getNextStartedActivityForResult());
        // The splash is started for a result with request code 2; Robolectric records it both as
        // started for a result and as started, so both lookups return the same intent.
        assertEquals(2, splashIntent.requestCode);
        assertEquals(FASTACCESSSplashActivity.class.getName(), splashIntent.intent.getComponent().getClassName());
        assertEquals(splashIntent.intent, shadowOf(host).getNextStartedActivity());
        Activity splash = Robolectric.buildActivity(FASTACCESSSplashActivity.class, splashIntent.intent).setup().get();
        // The main looper is advanced 500 ms at a time until the splash finishes itself, since its
        // delays run on that looper.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            return splash.isFinishing() ? splash : null;
        });
        // Init must not report success until the splash result has reached the Host.
        assertFalse(events.contains("init ok"));
        // Delivered through Host.onActivityResult, which forwards the result to FastSdk and
        // completes the init.
        shadowOf(host).receiveResult(splashIntent.intent, shadowOf(splash).getResultCode(), null);
        await("init ok");
    }

    /** Logs in through the channel's login screen; returns the login event. */
    private String login(String userName, String password) {
        // Replaced on each login; onLogout records only the first custom parameter.
        FastSdk.setLoginCallback(new LoginCallback() {
            public void onLoginSuccess(UserLoginResponse r) {
                events.add("login " + r.getUid() + " " + r.getChannel() + " " + r.getChannelUid() + " " + r.getAccessToken());
            }

            public void onLoginFailed(String message) {
                events.add("login failed " + message);
            }

            public void onLogout(Object... customParams) {
                events.add("logout " + customParams[0]);
            }
        });
        // Drops earlier "login" and "login failed" entries so the await below sees this attempt
        // only.
        events.removeIf(e -> e.startsWith("login"));
        FastSdk.login(host, "custom");
        // The login screen is started as a plain activity, not for a result.
        Intent intent = waitFor(() -> shadowOf(host).getNextStartedActivity());
        SdkFixture.enter(Robolectric.buildActivity(FastAccessLoginActivity.class, intent).setup().get(), userName, password);
        return await("login");
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs whatever the click posted to the main looper before the caller checks the result.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initTakesTheServerConfigAndSucceedsAfterTheSplash() throws Exception {
        init();
        String request = awaitRequest("/login/getInitConfig.hl");
        // The config request carries the channel id and the SDK version as query parameters.
        assertTrue(request, request.startsWith("GET http://access.example/access_open_api/login/getInitConfig.hl?channelId=1&fastSdkVersionCode=v2.7"));
        ChannelInfo info = FastSdk.getChannelInfo();
        assertEquals("fastaccess_bi", info.getBiChannel());
        assertEquals("{\"screenOrientation\":\"landscape\"}", info.getInitParams());
        // The client IP comes from the init config, which the server answers for a local client.
        assertEquals("127.0.0.1", info.getClientIp());
        // The only event is the single "init ok".
        assertEquals(1, events.size());
    }

    @Test
    public void initOfflineMaintainedOrRefused() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, init shows the network-settings dialog and sends no config
        // request.
        shadowOf(cm).setActiveNetworkInfo(null);
        startHost();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RStrings.get("Key_Netword_Setting"), shadowOf(dialog).getMessage().toString());
        assertEquals(0, requests("/login/getInitConfig.hl"));

        // A new process is needed so that the next Host runs init again instead of reusing the
        // first attempt.
        newProcess();
        shadowOf(cm).setActiveNetworkInfo(online);
        // In maintenance, the server's message is shown in a dialog and neither init callback is
        // called.
        server.setMaintenance("back at 10:00");
        startHost();
        waitFor(() -> "back at 10:00".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())) ? true : null);
        assertTrue(events.isEmpty());

        newProcess();
        server.setMaintenance(null);
        // With channel 1 closed, init fails through the callback with the server's reason, and no
        // splash is started.
        server.closeChannel(1);
        startHost();
        assertEquals("init fail ReturnValue Fail:channel 1 not exist", await("init"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void accessServiceStartedWithTheApplicationSetsItsHeadersAndSendsQueries() throws Exception {
        // isInit is reset through reflection and the headers are cleared so this init runs again
        // and sets them anew.
        Field isInit = AccessHttpService.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        AccessHttpService.getHeaders().clear();
        AccessHttpService.init(org.robolectric.RuntimeEnvironment.getApplication(),
                com.alibaba.fastjson.JSON.parseObject(com.belrevex.sdk.common.Constants.defaultJsonConfig, BuildPackageInfo.class), 20000, 12000, 3);
        assertEquals("fastaccess", AccessHttpService.getHeaders().get("channel"));
        // The map is sent as the query string of a GET, as the request line checked below shows.
        String answer = AccessHttpService.doGet("http://access.example/access_open_api/test/testInvokeMethod.hl", java.util.Map.of("name", "pay"));
        assertTrue(answer, answer.contains("\"code\":\"SUCCESS\""));
        // No Host was built in this test, so the first request the server saw is this one.
        assertEquals("GET http://access.example/access_open_api/test/testInvokeMethod.hl?name=pay", server.getRequests().get(0));
    }

    @Test
    public void loginNeedsInitThenTheScreenChecksThePassword() throws Exception {
        startHost();
        // Before init has finished, login only shows a toast and opens no screen.
        FastSdk.login(host, "early");
        assertEquals(RStrings.get("Key_Not_Init"), ShadowToast.getTextOfLatestToast());

        finishInit();
        String ok = login("demo", "demo123");
        // The access token is 32 word characters, and the channel uid equals the uid 10001.
        assertTrue(ok, ok.matches("login 10001 fastaccess 10001 \\w{32}"));
        assertEquals(ok, "login 10001 fastaccess 10001 " + AbstractChannelInterfaceImpl.userLoginResponse.getAccessToken());
        // A wrong password is reported through onLoginFailed with the server's message.
        assertEquals("login failed wrong password", login("demo", "nope"));
    }

    @Test
    public void loginAskedAfterTheHomeKeyWaitsForTheNextResume() throws Exception {
        init();
        // Home-key close broadcast while the Host is paused and stopped; a login asked for then
        // opens nothing.
        controller.pause().stop();
        host.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        ShadowLooper.idleMainLooper();
        FastSdk.login(host, "later");
        assertNull(shadowOf(host).getNextStartedActivity());
        // the stop is reported once the app has stayed in the background for 2 s
        assertTrue(awaitRequest("action=exit_stop").contains("/login/sendEquipment.hl?"));
        // Restarting and resuming the Host is what opens the deferred login screen.
        controller.restart().resume();
        Intent loginScreen = shadowOf(host).getNextStartedActivity();
        assertEquals(FastAccessLoginActivity.class.getName(), loginScreen.getComponent().getClassName());
    }

    @Test
    public void logoutAsksFirst() throws Exception {
        init();
        login("demo", "demo123");
        // The argument "bye" is not what onLogout receives; the SDK passes its own message, and
        // only after the confirm dialog.
        FastSdk.logout(host, "bye");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(events.contains("logout 登出SDK"));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("logout 登出SDK", await("logout"));
    }

    private PayParams item(String name, int amount, String callbackInfo) {
        PayParams params = new PayParams();
        params.setItemName(name);
        params.setAmount(amount);
        params.setCallbackInfo(callbackInfo);
        return params;
    }

    /** Pays on the notify screen that the pay opened; returns the pay event. */
    private String payOnNotifyScreen() {
        // Checks that pay opened the notify screen, pays with its first button, and clears events
        // so the next pay can be awaited.
        Intent intent = waitFor(() -> shadowOf(host).getNextStartedActivity());
        assertEquals(FastAccessNotifyActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(FastAccessNotifyActivity.class, intent).setup().get();
        views(screen.getWindow().getDecorView(), Button.class).get(0).performClick();
        String event = await("pay");
        events.clear();
        return event;
    }

    @Test
    public void payChecksThenTwoItemsArePaid() throws Exception {
        startHost();
        // Before init has finished, pay fails through the callback rather than only a toast.
        FastSdk.pay(host, item("gem", 100, "order-1"), payCallback);
        assertEquals("pay fail " + RStrings.get("Key_Not_Init"), await("pay"));
        events.clear();

        finishInit();
        events.clear();
        login("demo", "demo123");
        events.clear();
        FastSdk.pay(host, item("gem", 100, "order-1"), payCallback);
        String order1 = payOnNotifyScreen();
        assertTrue(order1, order1.matches("pay ok \\d+"));
        String validate = awaitRequest("/validate_belrevex.hl");
        // The server receives the callbackInfo as fields joined by '|' (encoded %7C), with the uid
        // 10001 first and the game's "order-1" last.
        assertTrue(validate, validate.contains("amount=100&itemName=gem&callBackInfo=10001%7C1%7Cnull%7Cnull%7Cnull%7Cnull%7C%7C%7Corder-1"));

        // checked before the 5 s cooldown, so these answer with a toast only
        StringBuilder longInfo = new StringBuilder();
        // Appends 10 characters while the length is at most 200: 0, 10, …, 200 → 210, one past the
        // limit.
        while (longInfo.length() <= 200) {
            longInfo.append("0123456789");
        }
        FastSdk.pay(host, item("gem", 100, longInfo.toString()), payCallback);
        assertEquals("callbackInfo长度不能超过200位", ShadowToast.getTextOfLatestToast());
        FastSdk.pay(host, item("gem|x", 100, "order-3"), payCallback);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("商品名称中不能包含字符"));
        ChannelInterfaceProxy proxy = (ChannelInterfaceProxy) FastSdk.getChannelInterface();
        // payClose on the proxy is read by pay; while it is set, pay answers with a toast only.
        proxy.payClose = true;
        FastSdk.pay(host, item("gem", 100, "order-3"), payCallback);
        assertEquals(RStrings.get("Key_Pay_Close"), ShadowToast.getTextOfLatestToast());
        proxy.payClose = false;
        ShadowLooper.idleMainLooper();
        // None of the three refused pays reached the callback.
        assertTrue(events.isEmpty());

        FastSdk.pay(host, item("sword", 300, "order-2"), payCallback);
        // Still within 5 s of the first pay, this attempt fails through the callback with the
        // frequency message.
        assertEquals("pay fail " + RStrings.get("Key_Opt_Freq"), await("pay"));
        events.clear();
        // Waits out the 5 s cooldown so the same pay is accepted.
        Thread.sleep(5000);
        FastSdk.pay(host, item("sword", 300, "order-2"), payCallback);
        String order2 = payOnNotifyScreen();
        assertTrue(order2, order2.matches("pay ok \\d+") && !order2.equals(order1));
        // Only the two accepted pays sent a validation request.
        assertEquals(2, requests("/validate_belrevex.hl"));
    }

    @Test
    public void exitByTheGameOrByTheChannelAfterConfirming() throws Exception {
        startHost();
        // Exit needs no login; the dialog it shows has the game-exit button first and the
        // channel-exit button second.
        FastSdk.exit(host, "", new ExitCallback() {
            public void onExitSuccess(String message) {
                events.add("exit by channel " + message);
            }

            public void onCustomExit(String message) {
                events.add("exit by game " + message);
            }
        });
        AlertDialog exitDialog = ShadowAlertDialog.getLatestAlertDialog();
        List<Button> buttons = views(exitDialog.getWindow().getDecorView(), Button.class);
        buttons.get(0).performClick();
        assertEquals("exit by game 自定义退出代码", await("exit"));
        // A custom exit leaves the Host running and the exit dialog open, so the second button can
        // still be pressed.
        assertFalse(host.isFinishing());

        buttons.get(1).performClick();
        // The channel exit first asks for confirmation; accepting it closes the exit dialog and
        // reports exit_manual.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("exit by channel 渠道退出成功", await("exit by channel"));
        assertFalse(exitDialog.isShowing());
        assertTrue(awaitRequest("action=exit_manual").contains("/login/sendEquipment.hl?"));
    }

    private java.util.Map<String, String> role(String... keyValues) {
        // Reads the arguments as key and value pairs; an odd count raises
        // ArrayIndexOutOfBoundsException on the last key.
        java.util.Map<String, String> data = new java.util.HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return data;
    }

    @Test
    public void roleDataOfABaseActionIsCompletedAndSavedACustomOneIsOnlyShown() throws Exception {
        init();
        login("demo", "demo123");
        // The data has no ROLE_LEVEL, so the saved request carries roleLv=1 and a zone name filled
        // in for zone 2.
        FastSdk.setUserExtData(host, role("ACTION", "1", "ROLE_ID", "r7", "ROLE_NAME", "Hero", "ZONE_ID", "2"));
        String saved = awaitRequest("/login/saveGameInfo.hl");
        assertTrue(saved, saved.contains("roleLv=1&") && saved.contains("zoneName=1%E5%8C%BA") && saved.contains("roleId=r7"));
        // Polls for the dialog whose view is a TextView, which is the one listing the role data.
        String shown = waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && shadowOf(d).getView() instanceof TextView ? ((TextView) shadowOf(d).getView()).getText().toString() : null;
        });
        assertTrue(shown, shown.contains("ACTION=进入游戏\nROLE_ID=r7\nROLE_NAME=Hero\nROLE_LEVEL=1\n"));
        // the heartbeat now has a login, a zone and a role
        awaitRequest("metric=beat");

        // An action outside the base ones is only shown and sent as a sendEquipment action;
        // saveGameInfo still counts one request.
        FastSdk.setUserExtData(host, role("ACTION", "open_shop"));
        ShadowLooper.idleMainLooper();
        String custom = ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString();
        assertTrue(custom, custom.contains("ACTION=自定义指标：[open_shop]\nROLE_ID=null"));
        awaitRequest("/login/sendEquipment.hl?action=open_shop");
        assertEquals(1, requests("/login/saveGameInfo.hl"));
    }

    @Test
    public void serverListNeedsLoginAndOnlyListedServersCanBeSelected() throws Exception {
        init();
        GetServerListCallback listCallback = new GetServerListCallback() {
            public void onSuccess(ServerInfos serverInfos) {
                StringBuilder names = new StringBuilder("list");
                for (ServerInfo s : serverInfos.getServerList()) {
                    names.append(' ').append(s.getServerId()).append('=').append(s.getServerName());
                }
                events.add(names.toString());
            }

            public void onFail(String code, String desc) {
                events.add("list fail " + code + " " + desc);
            }
        };
        SelectServerCallback selectCallback = new SelectServerCallback() {
            public void onSuccess() {
                events.add("select ok");
            }

            public void onFail(String code, String desc) {
                events.add("select fail " + code);
            }
        };
        FastSdk.getServerList(host, "1.0", listCallback);
        // Before login the failure code is "Fail" and the description is "Please Login First!".
        assertEquals("list fail Fail Please Login First!", await("list"));
        events.clear();

        login("demo", "demo123");
        FastSdk.getServerList(host, "1.0", listCallback);
        assertEquals("list 1=S1 Dawn 2=S2 Dusk 3=S3 Night", await("list"));
        FastSdk.selectServer(host, "9", selectCallback);
        // "9" is not among the listed servers, so selection fails with the code "serverId not
        // exist".
        assertEquals("select fail serverId not exist", await("select"));
        events.clear();
        FastSdk.selectServer(host, "2", selectCallback);
        assertEquals("select ok", await("select"));

        // Called on the interface directly, these return their results; the user's server list
        // starts with "2", selected above.
        ServerInfos infos = FastSdk.getChannelInterface().getServerList(host, "1.0");
        assertEquals("2", infos.getUserServerList().get(0).getServerId());
        assertEquals(3, infos.getServerList().size());
        assertTrue(FastSdk.getChannelInterface().selectServer(host, "3"));
        // "4" is not listed, so selectServer returns false; "3" succeeds and sends a selectServer
        // request.
        assertFalse(FastSdk.getChannelInterface().selectServer(host, "4"));
        assertTrue(awaitRequest("serverId=3").contains("/server/selectServer.hl"));
    }

    @Test
    public void biDataIsPostedAndTheAnswerReachesTheCallback() throws Exception {
        init();
        // the device heartbeat starts with the init config
        assertTrue(awaitRequest("metric=Eqbeat").startsWith("POST http://bi-tracking.example/tracking/"));
        // events::add receives the server's raw JSON answer, which is the only event starting with
        // "{".
        FastSdk.getBiInterface(host).sendBIData("level_up", "{\"level\":3}", events::add);
        String answer = await("{");
        assertTrue(answer, answer.contains("\"code\":\"SUCCESS\"") && answer.contains("received level_up"));
        String posted = awaitRequest("metric=level_up");
        // The BI data is posted form-encoded with the game id and the JSON string.
        assertTrue(posted, posted.contains("gameid=1") && posted.contains("jsonString=%7B%22level%22%3A3%7D"));
    }

    @Test
    public void specialFunctions() throws Exception {
        startHost();
        // Copied into a TreeSet so the codes compare in sorted order whatever map the SDK returns.
        assertEquals("[1, 100, 101, 102, 103, 104, 105, 106]", new java.util.TreeSet<>(FastSdk.getSpecialFunctionCodes().keySet()).toString());
        assertTrue(FastSdk.hasFunctionCode(104));
        assertFalse(FastSdk.hasFunctionCode(107));
        com.belrevex.open.fastaccess.channel.callback.CommonCallback callback = (code, ok, args) ->
                events.add(code + " " + ok + " " + com.alibaba.fastjson.JSON.toJSONString(args));
        // These callbacks are checked straight after the calls, without awaiting, so each fires
        // before invokeSpecialFunction returns.
        FastSdk.invokeSpecialFunction(1, "x", callback);
        FastSdk.invokeSpecialFunction(100, callback);
        FastSdk.invokeSpecialFunction(101, callback);
        FastSdk.invokeSpecialFunction(104, "http://example.com", callback);
        assertEquals("1 true [\"a\",\"b\",\"c\"]", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("100 true [\"[\\n") && events.get(1).contains("com.belrevex.google.2"));
        assertEquals("101 true [true]", events.get(2));
        assertTrue(events.get(3), events.get(3).startsWith("104 true [\"[\\\"{ \\\\\\\"class\\\\\\\":\\\\\\\"java.lang.String\\\\\\\""));
        FastSdk.invokeSpecialFunction(107, callback);
        // An unknown code only shows a toast; the callback is not called, so four events remain.
        assertEquals("无该FunctionCode", ShadowToast.getTextOfLatestToast());
        assertEquals(4, events.size());
    }

    @Test
    public void metaDataChannelLabelAndVersion() throws Exception {
        Bundle metaData = new Bundle();
        metaData.putString("game_channel_tag", "demo");
        // An int meta-data value is returned as its text, "7", and a missing key gives "".
        metaData.putInt("game_build", 7);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.aldavex.shadowfightarena").applicationInfo.metaData = metaData;
        startHost();
        assertEquals("demo", FastSdk.getMetaDataConfig(host, "game_channel_tag"));
        assertEquals("7", FastSdk.getMetaDataConfig(host, "game_build"));
        assertEquals("", FastSdk.getMetaDataConfig(host, "missing"));
        assertEquals("fastaccess", FastSdk.getChannelInfo().getChannel());
        assertEquals("v2.7", FastSdk.getSdkVersion());
    }

    @Test
    public void everyLifecycleCallReachesTheChannelAndIsRecorded() throws Exception {
        startHost();
        // Before the remaining lifecycle calls, onRestart is listed as not yet invoked; afterwards
        // the list must be empty.
        assertTrue(FASTACCESSChannelInterfaceImpl.instance.getNotInvokedMethods().contains("onRestart"));
        controller.pause().stop().restart().resume().newIntent(new Intent("again"));
        // onConfigurationChanged and onBackPressed are called on the Host directly, since the
        // controller steps here do not drive them.
        host.onConfigurationChanged(new Configuration());
        controller.saveInstanceState(new Bundle());
        host.onBackPressed();
        controller.pause().stop().destroy();
        assertEquals("[]", FASTACCESSChannelInterfaceImpl.instance.getNotInvokedMethods().toString());
    }

    @Test
    public void permissionRequestFlowAsksThenSendsToSettingsThenCallsBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String camera = android.Manifest.permission.CAMERA, audio = android.Manifest.permission.RECORD_AUDIO;
        int[] callBacks = {0};
        Permission permission = new Permission() {
            protected void setPermissionsDetails(java.util.Map<String, String> permission) {
                permission.put(camera, "拍照");
                permission.put(audio, "录音");
            }

            public void callBack() {
                callBacks[0]++;
            }
        };
        // The first request asks for both permissions that setPermissionsDetails described.
        PermissionUtil.requestPermissions(activity, permission);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(java.util.Set.of(camera, audio), java.util.Set.of(asked.requestedPermissions));
        // the camera is granted: the microphone alone is asked again; denied twice, it goes to the settings
        shadowOf(activity.getApplication()).grantPermissions(camera);
        // The shadow grant makes the re-check see the camera as granted, so only the microphone is
        // asked again.
        PermissionUtil.onRequestPermissionsResult(activity, asked.requestCode, new String[]{camera, audio}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(java.util.List.of(audio), java.util.List.of(asked.requestedPermissions));
        PermissionUtil.onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("设置权限", shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Accepting the settings dialog starts an activity for a result; its request code is what
        // onActivityResult must match.
        int settings = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        assertEquals(0, callBacks[0]);
        shadowOf(activity.getApplication()).grantPermissions(audio);
        // The audio grant is in place when the settings screen returns, so the callback runs
        // exactly once.
        PermissionUtil.onActivityResult(activity, settings, Activity.RESULT_OK, null);
        assertEquals(1, callBacks[0]);
        // granted already: called back at once; codes are below 100000, so 100000 was never registered
        Permission.setPermissions(camera, "拍照");
        PermissionUtil.requestPermissions(activity, permission);
        PermissionUtil.onRequestPermissionsResult(activity, 100000, new String[]{camera}, new int[]{PackageManager.PERMISSION_GRANTED});
        // These calls with code 100000 must change nothing; the second callback comes from the
        // request itself.
        PermissionUtil.onActivityResult(activity, 100000, Activity.RESULT_OK, null);
        assertEquals(2, callBacks[0]);
        // a new request that the system prompt grants whole is called back
        Permission location = new Permission() {
            protected void setPermissionsDetails(java.util.Map<String, String> permission) {
                permission.put(android.Manifest.permission.ACCESS_FINE_LOCATION, "定位");
            }

            public void callBack() {
                callBacks[0]++;
            }
        };
        PermissionUtil.requestPermissions(activity, location);
        asked = shadowOf(activity).getLastRequestedPermission();
        // The system prompt granting everything is enough for the callback, with no settings step.
        PermissionUtil.onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, callBacks[0]);
        // denied twice with the rationale shown, then one granted: the other, with no description, is given up
        String contacts = android.Manifest.permission.READ_CONTACTS, sms = android.Manifest.permission.SEND_SMS;
        // With the rationale set to show, each denial leads to a new request rather than to the
        // settings dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(contacts, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(sms, true);
        PermissionUtil.requestPermissions(activity, new Permission() {
            protected void setPermissionsDetails(java.util.Map<String, String> permission) {
                permission.put(contacts, "通讯录");
                permission.put(sms, "");
            }

            public void callBack() {
                callBacks[0]++;
            }
        });
        for (int round = 0; round < 2; round++) {
            asked = shadowOf(activity).getLastRequestedPermission();
            PermissionUtil.onRequestPermissionsResult(activity, asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        }
        shadowOf(activity.getApplication()).grantPermissions(contacts);
        asked = shadowOf(activity).getLastRequestedPermission();
        // Contacts is granted, and the SMS permission has an empty description, so it is dropped
        // and the callback runs.
        PermissionUtil.onRequestPermissionsResult(activity, asked.requestCode, new String[]{contacts, sms}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(4, callBacks[0]);
    }

    @Test
    public void buildPackageInfoMainPrintsTrue() {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // System.out is replaced to capture what main prints; the finally block restores it even
        // if main throws.
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            BuildPackageInfo.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("true", printed.toString().trim());
    }
}
