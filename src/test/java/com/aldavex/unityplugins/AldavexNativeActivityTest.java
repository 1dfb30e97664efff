/*
 * Tests AldavexNativeActivity under Robolectric with a StandInServer acting as the HTTP proxy,
 * which collects the stats reports the activity sends. Each report holds an id, a stack text and
 * Base64 device JSON. The helpers serve, awaitReports and launch are static so XsollaPaymentTest
 * can reuse them. One report is sent at start-up, so tests that call launch look at later reports
 * from index 1.
 */
package com.aldavex.unityplugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;


import com.google.firebase.messaging.MessageForwardingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AldavexNativeActivityTest {
    /**
     * A new server is made before each test and stopped after it, so report counts start from
     * zero.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = serve();
    }

    /** The device's id and the stats endpoint that the start-up report needs. */
    static StandInServer serve() throws java.io.IOException {
        // The fixed ANDROID_ID makes the id field in reports predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5eed1d");
        StandInServer server = StandInServer.start(0);
        // Routing the app's HTTP through this server is what lets getStatsReports see the reports.
        server.useAsHttpProxy();
        return server;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds. It then asserts the exact count, so a
     * missing report and an extra one both fail.
     */
    static List<Map<String, String>> awaitReports(StandInServer server, int count) throws InterruptedException {
        for (int i = 0; i < 200 && server.getStatsReports().size() < count; i++)
            Thread.sleep(50);
        assertEquals(count, server.getStatsReports().size());
        return server.getStatsReports();
    }

    /**
     * setup() runs the whole create-to-resume sequence. Waiting for the start-up report keeps
     * later report indexes fixed.
     */
    static ActivityController<AldavexNativeActivity> launch(StandInServer server) throws InterruptedException {
        ActivityController<AldavexNativeActivity> controller = Robolectric.buildActivity(AldavexNativeActivity.class).setup();
        awaitReports(server, 1);
        return controller;
    }

    @Test
    public void launchReportsStartAndDestroy() throws Exception {
        // Only create and start run here, so resume and pause are driven below one by one.
        ActivityController<AldavexNativeActivity> controller = Robolectric.buildActivity(AldavexNativeActivity.class).create().start();
        AldavexNativeActivity activity = controller.get();
        // The static Activity field points at the instance just created.
        assertSame(activity, AldavexNativeActivity.Activity);
        Map<String, String> report = awaitReports(server, 1).get(0);
        // The report id is the IDHelper full id joined with "|", which here is the seeded
        // ANDROID_ID.
        assertEquals(new IDHelper(activity).GetFullID("|"), report.get("id"));
        // The start-up report has an empty stack. Only destroy and SendLog fill it.
        assertEquals("", report.get("stack"));
        // The data field is Base64 of a JSON object. BN and PL are checked for their expected
        // values.
        JSONObject device = new JSONObject(new String(Base64.decode(report.get("data"), Base64.DEFAULT)));
        assertEquals("4117", device.getString("BN"));
        assertEquals("Android", device.getString("PL"));

        controller.resume();
        // The static AppSuspended flag follows resume and pause, not start.
        assertFalse(AldavexNativeActivity.AppSuspended);
        controller.pause();
        assertTrue(AldavexNativeActivity.AppSuspended);
        controller.stop().destroy();
        // Destroying sends a second report whose stack is "ACTIVITY_DESTROY".
        assertEquals("ACTIVITY_DESTROY", awaitReports(server, 2).get(1).get("stack"));

        // A null log is sent as a report with an empty stack and is not dropped.
        ValidationLogSenderUnityApi.SendLog(null);
        assertEquals("", awaitReports(server, 3).get(2).get("stack"));
    }

    @Test
    public void unityCallStackArrivesWhole() throws Exception {
        launch(server);
        // The stack mixes a newline, parentheses, angle brackets, quotes and braces. The report
        // must carry it unchanged.
        String stack = "FightController:Update() (at Assets/Scripts/Arena/FightController.cs:57)\n<Arena> {\"hp\":0}";
        ValidationLogSenderUnityApi.SendLog(stack);
        Map<String, String> report = awaitReports(server, 2).get(1);
        assertEquals(stack, report.get("stack"));
        assertEquals("4117", new JSONObject(new String(Base64.decode(report.get("data"), Base64.DEFAULT))).getString("BN"));
    }

    @Test
    public void permissionResultsGoToUnity() throws Exception {
        // Results are checked through the "Unity" log tag, where each UnitySendMessage call is
        // logged with empty data, so every line ends in a space.
        AldavexNativeActivity activity = launch(server).get();
        String[] camera = {"android.permission.CAMERA"};
        activity.onRequestPermissionsResult(0, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(0, camera, new int[] {PackageManager.PERMISSION_DENIED});
        // An empty grant array counts as not permitted, the same as a denial.
        activity.onRequestPermissionsResult(0, camera, new int[0]);
        // Request code 1 produces no message, so only three lines are expected.
        activity.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            messages.add(item.msg);
        assertEquals(List.of("UnitySendMessage UniAndroidPermission OnPermit ",
                "UnitySendMessage UniAndroidPermission NotPermit ",
                "UnitySendMessage UniAndroidPermission NotPermit "), messages);
    }

    @Test
    public void newIntentIsKeptAndForwarded() throws Exception {
        ActivityController<AldavexNativeActivity> controller = launch(server);
        // The push intent carries an action, data and an extra, so every field copied onward can
        // be checked.
        Intent push = new Intent("open").setData(Uri.parse("sfa://news/7")).putExtra("campaign", "spring");
        controller.newIntent(push);
        // The activity keeps the new intent as its current one.
        assertSame(push, controller.get().getIntent());
        // The same intent is also started as a service aimed at MessageForwardingService, with the
        // RECEIVE action and the push's data and extras.
        Intent service = shadowOf(controller.get()).getNextStartedService();
        assertEquals(MessageForwardingService.class.getName(), service.getComponent().getClassName());
        assertEquals("com.google.android.c2dm.intent.RECEIVE", service.getAction());
        assertEquals(push.getData(), service.getData());
        assertEquals("spring", service.getStringExtra("campaign"));
    }

    @Test
    public void libraryFolderAndPlayServices() throws Exception {
        AldavexNativeActivity activity = launch(server).get();
        PackageManager pm = activity.getPackageManager();
        // GetLibraryFolder reads nativeLibraryDir from the installed package info, so changing
        // that field changes the answer.
        shadowOf(pm).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.nativeLibraryDir = "/data/app/sfa/lib/arm64";
        assertEquals("/data/app/sfa/lib/arm64", activity.GetLibraryFolder());

        // The check depends only on whether a package named com.google.android.gms is installed.
        // Installing an empty PackageInfo with that name turns it true.
        assertFalse(AldavexNativeActivity.isGooglePlayServicesAvailable(activity));
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(pm).installPackage(gms);
        assertTrue(AldavexNativeActivity.isGooglePlayServicesAvailable(activity));
    }
}
