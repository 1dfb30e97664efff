/*
 * Tests IDHelper's device ids and the thread tools. Thread changes run on a separate worker so the
 * test runner's own thread is not renamed or reprioritised. The worker records what it sees in a
 * list, and the list is checked after join.
 */
package com.aldavex.unityplugins;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ids and thread tools. */
@RunWith(RobolectricTestRunner.class)
public class IDHelperTest {
    @Test
    public void idsOfTheDeviceAndThreadTools() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The ANDROID_ID is seeded before IDHelper reads it. The full id is then that value alone.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed1d");
        IDHelper ids = new IDHelper(activity);
        assertEquals("5eed1d", ids.GetFullID("|"));
        // The MAC address is reported as the word "unavailable" rather than a real address.
        assertEquals("unavailable", ids.GetMacAdress());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, ids.GetDeviceModel());
        // A null context gives an empty id instead of an exception.
        assertEquals("", new IDHelper(null).GetAndroidID());

        List<Object> seen = new ArrayList<>();
        Thread worker = new Thread(() -> {
            AldavexAndroidThreadingTools.setCurrentThreadName("UnityMain");
            AldavexAndroidThreadingTools.setCurrentThreadPriority(AldavexAndroidThreadingTools.getMaxThreadPriority());
            seen.add(Thread.currentThread().getName());
            seen.add(AldavexAndroidThreadingTools.getCurrentThreadPriority());
            try {
                // One below the minimum is out of range and throws IllegalArgumentException.
                // Catching it adds "rejected" as the third entry.
                AldavexAndroidThreadingTools.setCurrentThreadPriority(AldavexAndroidThreadingTools.getMinThreadPriority() - 1);
            } catch (IllegalArgumentException e) {
                seen.add("rejected");
            }
        });
        worker.start();
        worker.join();
        // The max priority reads back as Thread.MAX_PRIORITY, so these tools use Java thread
        // priorities.
        assertEquals(List.of("UnityMain", Thread.MAX_PRIORITY, "rejected"), seen);
    }
}
