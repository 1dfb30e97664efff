/*
 * Checks under Robolectric that the app-update plugin, given the application and a recording
 * callback in Initialize, answers exactly once with false.
 */
package com.elsavio.appupdatenotifier;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateNotificatorPluginTest {
    @Test
    public void reportsNoUpdateFromTheStore() {
        List<Boolean> answers = new ArrayList<>();
        IAppUpdateNotificatorPlugin plugin = new AppUpdateNotificatorPlugin();
        plugin.Initialize(RuntimeEnvironment.getApplication(), answers::add);
        // Drains main-looper tasks so an answer posted there arrives before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false), answers);
    }
}
