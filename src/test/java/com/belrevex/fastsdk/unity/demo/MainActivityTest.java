/*
 * Drives MainActivity the way game scripts do: calls its public methods and reads the answers from
 * the UnitySendMessage lines logged under the "Unity" tag. Each answer is JSON with a resultCode.
 * Some flows open SDK activities or dialogs, which the tests run through SdkFixture helpers. A
 * StandInServer is the HTTP proxy and records the requests the checks look for.
 */
package com.belrevex.fastsdk.unity.demo;

import static com.belrevex.sdk.activity.SdkFixture.button;
import static com.belrevex.sdk.activity.SdkFixture.opened;
import static com.belrevex.sdk.activity.SdkFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.AbstractChannelInterfaceImpl;
import com.belrevex.sdk.activity.FastAccessLoginActivity;
import com.belrevex.sdk.activity.FastAccessNotifyActivity;
import com.belrevex.sdk.activity.SdkFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import standin.server.StandInServer;

/** The Unity scripts' part, calling MainActivity's public methods; results come as UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity game;

    @Before
    public void setUp() throws Exception {
        // The server is started before the activity is built, so requests made during setup
        // already reach it.
        server = StandInServer.start(0);
        server.useAsHttpProxy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The data of the next message to this method; the messages seen are consumed. */
    private String message(String method) {
        String prefix = "UnitySendMessage Game " + method + " ";
        // waitFor polls until a matching line appears, and the rest of the line after the prefix
        // is the data.
        String data = waitFor(() -> ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).findFirst().map(m -> m.substring(prefix.length())).orElse(null));
        // Clearing the whole log drops answers to other methods too, so each call reads only newer
        // lines.
        ShadowLog.clear();
        return data;
    }

    /**
     * On a wrong code, the assertion message shows the whole JSON.
     */
    private JSONObject result(String method, int resultCode) {
        JSONObject result = JSON.parseObject(message(method));
        assertEquals(result.toJSONString(), resultCode, result.getIntValue("resultCode"));
        return result;
    }

    /**
     * doInit answers 1 at once, then starts a splash for result. Returning RESULT_OK gives 2 with
     * landscape orientation. The started-activity queue is cleared so later lookups do not pick up
     * the splash.
     */
    private void initialise() {
        game.doInit("Game", "OnInit", "OnLogin", "OnPay", "");
        result("OnInit", 1);
        ShadowActivity.IntentForResult splash = waitFor(() -> shadowOf(game).getNextStartedActivityForResult());
        shadowOf(game).clearNextStartedActivities();
        shadowOf(game).receiveResult(splash.intent, Activity.RESULT_OK, null);
        assertEquals("{\"screenOrientation\":\"landscape\"}", result("OnInit", 2).getString("data"));
    }

    private void logIn(String password) {
        // The login screen is built from the intent that game.doLogin opens, and demo's
        // credentials are typed into it.
        SdkFixture.enter(Robolectric.buildActivity(FastAccessLoginActivity.class, opened(game, () -> game.doLogin("login"))).setup().get(), "demo", password);
    }

    private Activity cashier(String customParams) {
        // The cashier is built from the intent that doPay opens, with customParams as given.
        return Robolectric.buildActivity(FastAccessNotifyActivity.class,
                opened(game, () -> game.doPay(6, "gem", "cb", customParams))).setup().get();
    }

    @Test
    public void gameScriptsInitLogInPayAndLogOut() throws Exception {
        initialise();
        // A second doInit answers 2 right away, with no splash.
        game.doInit("Game", "OnInit", "OnLogin", "OnPay", "");
        result("OnInit", 2);

        logIn("wrong");
        // A wrong password answers 3 with the reason in data.detail.
        assertEquals("wrong password", result("OnLogin", 3).getJSONObject("data").getString("detail"));
        logIn("demo123");
        // A successful login answers 4. Its accessToken matches the static userLoginResponse, and
        // that token is not in the SDK's log.
        JSONObject user = result("OnLogin", 4).getJSONObject("data");
        assertEquals("10001", user.getString("uid"));
        assertEquals("demo", user.getString("nickName"));
        String token = AbstractChannelInterfaceImpl.userLoginResponse.getAccessToken();
        assertEquals(token, user.getString("accessToken"));
        assertEquals(List.of(), SdkFixture.loggedBySdk(token));
        assertEquals("1", user.getString("channelId"));
        assertEquals("fastaccess", user.getString("channel"));
        assertEquals("1", user.getString("productId"));
        assertEquals("10001", user.getString("channelUid"));

        Activity cashier = cashier("{\"itemId\":\"x\",\"count\":2}");
        ShadowLog.clear();
        // A second doPay while the cashier is open answers 6.
        game.doPay(6, "gem", "cb", "{\"itemId\":\"x\",\"count\":2}");
        result("OnPay", 6);
        // The pay button answers 7. Its customParams embed the cashier intent's data, and the
        // server gets a validate_belrevex request with goods_id from itemId.
        button(cashier.getWindow(), "支付").performClick();
        assertEquals("onSuccess Pay " + cashier.getIntent().getStringExtra("data"), result("OnPay", 7).getString("customParams"));
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("validate_belrevex") && r.contains("goods_id=x")));

        ShadowLog.clear();
        // customParams that are not JSON leave itemId null, count 0 and extendParams empty.
        // distinct() allows the line to be logged more than once.
        cashier = cashier("not json");
        assertEquals(List.of("PayParams{itemName=gem, amount=6, callbackInfo=cb, itemId=null, count=0, extendParams={}}"),
                ShadowLog.getLogsForTag("fastaccess").stream().map(l -> l.msg).filter(m -> m.startsWith("PayParams")).distinct().collect(Collectors.toList()));
        ShadowLog.clear();
        // The 取消 button answers 6, with a fail message in customParams.
        button(cashier.getWindow(), "取消").performClick();
        assertEquals("onFail Pay 支付取消", result("OnPay", 6).getString("customParams"));

        // Logout opens a confirm dialog, and its positive button gives OnLogin 5.
        game.doLogout("bye");
        ((AlertDialog) waitFor(SdkFixture::shown)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("[\"登出SDK\"]", result("OnLogin", 5).getString("customParams"));
    }

    @Test
    public void serversRoleDataBiAndExit() throws Exception {
        // Clearing the static login makes the server list refuse with 11 before login.
        AbstractChannelInterfaceImpl.userLoginResponse = null;
        game.doGetServers("Game", "OnServers", "1.0");
        assertEquals("Please Login First!", result("OnServers", 11).getString("desc"));
        initialise();
        logIn("demo123");
        result("OnLogin", 4);

        game.doGetServers("Game", "OnServers", "1.0");
        // The list has three servers. Id 2 is accepted with 12 and unknown id 99 is refused with
        // 13.
        assertEquals(3, result("OnServers", 10).getJSONObject("serverInfos").getJSONArray("serverList").size());
        game.doSelectServer("Game", "OnSelect", "2");
        result("OnSelect", 12);
        game.doSelectServer("Game", "OnSelect", "99");
        assertEquals("服务器ID不对，请先获取服务器列表！", result("OnSelect", 13).getString("desc"));

        // Valid role JSON opens a dialog. Its negative button still sends saveGameInfo with the
        // role id.
        game.setExtData("{\"ACTION\":\"1\",\"ROLE_ID\":\"r9\",\"ROLE_NAME\":\"Hero\",\"ZONE_ID\":\"2\"}");
        ((AlertDialog) waitFor(SdkFixture::shown)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(server.getRequests().stream().anyMatch(r -> r.contains("saveGameInfo.hl") && r.contains("roleId=r9")));
        // The request count is kept so the next step can prove nothing was sent.
        int sent = server.getRequests().size();
        // Text that is not JSON only shows a toast and sends no request.
        game.setExtData("ROLE_ID=r10");
        ShadowLooper.idleMainLooper();
        assertEquals("数据扩展JSON格式错误!", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.getRequests().size());

        game.doSendBIData("Game", "OnBI", "level_up", "{\"level\":\"4\"}");
        // The BI answer has no resultCode, so it is compared as raw text.
        assertEquals("{\"code\":\"SUCCESS\",\"group\":\"SUCCESS\",\"desc\":\"received level_up\"}", message("OnBI"));

        game.doExit("Game", "OnExit");
        Dialog exit = waitFor(SdkFixture::shown);
        // The first exit button answers 9. The second opens a confirm dialog, whose positive
        // button answers 8.
        button(exit.getWindow(), "模拟渠道无自己的退出界面").performClick();
        result("OnExit", 9);
        button(exit.getWindow(), "模拟渠道有自己的退出界面").performClick();
        ((AlertDialog) waitFor(SdkFixture::shown)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        result("OnExit", 8);
    }

    @Test
    public void specialFunctionsHelpersAndLifecycle() throws Exception {
        // Function codes map to labels. 100 is listed and 7 is not.
        JSONObject codes = JSON.parseObject(game.getSpecialFunctionCodes());
        assertEquals("商品列表接口", codes.getString("100"));
        assertTrue(game.hasFunctionCode(100));
        assertFalse(game.hasFunctionCode(7));
        // The JSON array names the callback method. The answer is an array whose first entry
        // contains a product id.
        game.invokeSpecialFunction("Game", 100, null, "[\"OnItems\"]");
        assertTrue(JSON.parseArray(message("OnItems")).getString(0).contains("com.belrevex.google.1"));
        // A missing meta-data key gives "" rather than null.
        assertEquals("", game.getMainifestMetaData("no_such_key"));
        assertEquals("v2.7", game.getSdkVersion());
        // The given method gets an empty message posted from the UI thread.
        game.runOnAndroidUIThread("Game", "OnUi");
        assertEquals("", message("OnUi"));
        game.showToast("hi");
        // The toast is posted, so it is visible only after idling.
        ShadowLooper.idleMainLooper();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        // Only these lifecycle names are kept from the "fastaccess" log, in order.
        List<String> names = List.of("onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy", "applicationDestroy");
        ShadowLog.clear();
        // releaseResource logs onStop, onDestroy and applicationDestroy first. The controller's
        // lifecycle steps then log the rest in sequence.
        game.releaseResource();
        ShadowLooper.idleMainLooper();
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(List.of("onStop", "onDestroy", "applicationDestroy", "onPause", "onStop", "onRestart", "onStart", "onResume",
                "onPause", "onStop", "onDestroy"), ShadowLog.getLogsForTag("fastaccess").stream().map(l -> l.msg).filter(names::contains).collect(Collectors.toList()));
    }
}
