package com.elsavio.anr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnrSupervisorTest {
    @Test
    public void blockedMainThreadYieldsAnrReportAndIsWatchedAgainOnceItRuns() throws Exception {
        List<String> reports = new CopyOnWriteArrayList<>();
        Object lock = new Object();
        CountDownLatch held = new CountDownLatch(1);
        // Another thread holds a lock that the main thread waits for, so the posted check cannot run.
        Thread holder = new Thread(() -> {
            synchronized (lock) {
                held.countDown();
                for (int i = 0; i < 200 && reports.isEmpty(); i++)
                    try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            }
        });
        holder.start();
        held.await();
        // An ANR budget that is never used up keeps the supervisor from ending the process.
        AnrSupervisor.Init(50, 100, Long.MAX_VALUE);
        AnrSupervisor.SetLogger(reports::add);
        synchronized (lock) {
            assertFalse(reports.isEmpty());
        }
        JSONObject report = new JSONObject(reports.get(0));
        assertEquals("ANR Report", report.getString("title"));
        JSONArray stacks = report.getJSONArray("callstacks");
        boolean mainSeen = false;
        for (int i = 0; i < stacks.length(); i++) {
            JSONObject thread = stacks.getJSONObject(i);
            if (thread.getString("name").equals(Thread.currentThread().getName())) {
                mainSeen = true;
                assertEquals("BLOCKED", thread.getString("state"));
                assertTrue(thread.getJSONArray("stack").toString().contains("blockedMainThreadYieldsAnrReportAndIsWatchedAgainOnceItRuns"));
            }
        }
        assertTrue(mainSeen);

        // The main looper runs again: the posted check must not wait for the polling supervisor
        // (should it, the supervisor is interrupted after 2 s so that the test ends).
        Thread rescue = new Thread(() -> {
            try { Thread.sleep(2000); AnrSupervisor._executor.shutdownNow(); } catch (InterruptedException e) { }
        });
        rescue.start();
        long start = System.nanoTime();
        shadowOf(Looper.getMainLooper()).idle();
        rescue.interrupt();
        assertTrue(System.nanoTime() - start < 1_000_000_000L);
        // The supervisor goes on watching: the next stall gives a second report.
        for (int i = 0; i < 100 && reports.size() < 2; i++)
            Thread.sleep(50);
        assertEquals(2, reports.size());
    }
}
