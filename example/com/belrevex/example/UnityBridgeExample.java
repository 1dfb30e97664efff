/*
 * Plays the Unity scripts around the SDK's Unity bridge in one Robolectric test: MainActivity's
 * public methods are called in sequence, and after each one await idles the main looper until the
 * matching UnitySendMessage line, logged under the tag "Unity", has been printed. Screens also
 * plays the user on the SDK's screens. A local server is set as HTTP proxy and is stopped in the
 * finally block.
 */
package com.belrevex.example;

import static com.belrevex.example.Screens.logIn;
import static com.belrevex.example.Screens.start;
import static com.belrevex.sdk.activity.SdkFixture.button;
import static com.belrevex.sdk.activity.SdkFixture.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.belrevex.fastsdk.unity.demo.MainActivity;
import com.belrevex.sdk.activity.SdkFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The Unity scripts' part for the SDK's Unity bridge: MainActivity's public methods called in the
 * order a game calls them, every UnitySendMessage printed as it arrives.
 * Run: mvn -o -q test -Dtest=UnityBridgeExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeExample {
    private final Screens screens = new Screens("Unity");

    /** Runs the main looper, printing each new message; returns once one for this method came. */
    private void await(String method) throws InterruptedException {
        // Matches "UnitySendMessage SDKListener <method> "; the trailing space keeps "OnInit" from
        // matching a longer method name. A null method prints what is pending and returns at once.
        screens.await(method == null ? null : "UnitySendMessage SDKListener " + method + " ");
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        server.useAsHttpProxy();
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity game = controller.get();

            // One OnInit is expected before the splash. Another is expected after the splash's
            // result has come back, and a third after doInit is called again.
            game.doInit("SDKListener", "OnInit", "OnLogin", "OnPay", "OnMaintenance");
            await("OnInit");
            Screens.splash(game);
            await("OnInit");
            game.doInit("SDKListener", "OnInit", "OnLogin", "OnPay", "OnMaintenance");
            await("OnInit");

            System.out.println("getSdkVersion -> " + game.getSdkVersion());
            System.out.println("getMainifestMetaData(game_package_product_id) -> \"" + game.getMainifestMetaData("game_package_product_id") + "\"");
            System.out.println("getSpecialFunctionCodes -> " + game.getSpecialFunctionCodes());
            // Checks both a code passed later to invokeSpecialFunction (100) and a second code
            // (7).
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
            Screens.roleDataDialog();
            // Role data that is not JSON, followed by printing the latest toast.
            game.setExtData("level 3");
            ShadowLooper.idleMainLooper();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

            // The first pay's started activity is taken but not shown yet. A second pay made
            // meanwhile must send its own OnPay, and clicking the first cashier's button sends
            // another.
            game.doPay(6, "gem pack", "cb-1", "{\"itemId\":\"x\",\"count\":2}");
            Intent cashier = waitFor(() -> shadowOf(game).getNextStartedActivity());
            game.doPay(6, "gem pack", "cb-2", "{\"itemId\":\"x\",\"count\":2}");
            await("OnPay");
            button(start(cashier).getWindow(), "支付").performClick();
            await("OnPay");

            game.doSendBIData("SDKListener", "OnBI", "level_up", "{\"level\":\"4\"}");
            await("OnBI");
            // Code 100 with the method name in the JSON array, so the reply arrives as OnItems.
            game.invokeSpecialFunction("SDKListener", 100, "[]", "[\"OnItems\"]");
            await("OnItems");
            game.runOnAndroidUIThread("SDKListener", "OnUiThread");
            await("OnUiThread");
            game.showToast("hello from Unity");
            ShadowLooper.idleMainLooper();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

            controller.pause().stop();
            // The stop and restart take the activity through onRestart.
            controller.restart().resume();

            game.doExit("SDKListener", "OnExit");
            Dialog exitDialog = waitFor(SdkFixture::shown);
            button(exitDialog.getWindow(), "模拟渠道无自己的退出界面").performClick();
            await("OnExit");
            exitDialog.dismiss();

            // Once logout is confirmed, the reply comes through the OnLogin method.
            game.doLogout("bye");
            Screens.confirm();
            await("OnLogin");

            game.releaseResource();
            controller.pause().stop().destroy();
            // Prints the messages still pending after destroy.
            await(null);
        } finally {
            server.stop();
        }
    }
}
