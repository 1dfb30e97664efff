package com.aldavex.example;

import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.aldavex.unityplugins.AldavexNativeActivity;

import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServer;

/**
 * Runs the game as its host would: the device (its id), the network (the stand-in server as HTTP proxy), the
 * manifest's providers, and the launcher activity through its life; prints what the game sent.
 * mvn -o -q test -Dtest=GameExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start(0);
        server.useAsHttpProxy();
        try {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                    UUID.randomUUID().toString().replace("-", "").substring(0, 16));
            Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.aldavex.shadowfightarena.lifecycle-process");

            ActivityController<AldavexNativeActivity> game = Robolectric.buildActivity(AldavexNativeActivity.class);
            game.create().start().resume();
            System.out.println("launched, AppSuspended=" + AldavexNativeActivity.AppSuspended);
            // The system answers the permission request that the game's scripts made with request code 0.
            game.get().onRequestPermissionsResult(0, new String[] {"android.permission.POST_NOTIFICATIONS"},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            game.pause();
            System.out.println("paused, AppSuspended=" + AldavexNativeActivity.AppSuspended);
            game.stop().destroy();
            ShadowLooper.idleMainLooper();

            for (int i = 0; i < 100 && server.getStatsReports().size() < 2; i++)
                Thread.sleep(50);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
                System.out.println("Unity message: " + item.msg);
            for (Map<String, String> report : server.getStatsReports())
                System.out.println("validation report: id=" + report.get("id") + " stack=\"" + report.get("stack")
                        + "\" data=" + new String(Base64.decode(report.get("data"), Base64.DEFAULT)));
        } finally {
            server.stop();
        }
    }
}
