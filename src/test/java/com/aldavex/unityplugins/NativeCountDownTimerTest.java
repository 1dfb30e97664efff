/*
 * Tests NativeCountDownTimer and LogcatSaver. Both write logcat output into files under the
 * external files dir in gamedata/Logs. The countdown saves only error lines logged after it
 * starts. LogcatSaver streams lines matching its filter until StopLogcat. savedLog finds the file
 * by its name prefix.
 */
package com.aldavex.unityplugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logcat command of the test PATH (stubs/bin/logcat) reads what Robolectric logs. */
@RunWith(RobolectricTestRunner.class)
public class NativeCountDownTimerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A missing folder (listFiles returns null) or no matching file gives "". More than one
     * matching file fails the test.
     */
    private String savedLog(String prefix) throws Exception {
        File[] files = new File(context.getExternalFilesDir(null), "gamedata/Logs").listFiles((dir, name) -> name.startsWith(prefix));
        assertTrue(files == null || files.length <= 1);
        return files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void countdownSavesErrorLines() throws Exception {
        List<String> events = new ArrayList<>();
        // The main looper is later idled six seconds, past the 5000 given here, so "finish" must
        // be the last event and at least one tick must come first.
        new NativeCountDownTimer(context).Start(5000, 2000, new ICountDownTimerCallback() {
            public void onTick(long millisUntilFinished) { events.add("tick"); }
            public void onFinish() { events.add("finish"); }
        });
        Thread.sleep(2000); // errors come later in the countdown, after the log was cleared
        // Only the error line should be saved. The warning below checks that level W is left out.
        Log.e("AdsNetwork", "no fill for banner");
        Log.w("AdsNetwork", "slow response");
        Thread.sleep(1500); // the logcat process reads the log meanwhile
        // Robolectric's main looper is paused, so the ticks and the finish run only during this
        // idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("finish", events.get(events.size() - 1));
        assertTrue(events.contains("tick"));
        String saved = savedLog("AdsErrors_");
        assertTrue(saved, saved.contains("E/AdsNetwork: no fill for banner"));
        // The warning is absent, which shows the saver filters by level and does not copy the
        // whole log.
        assertFalse(saved, saved.contains("slow response"));
    }

    @Test
    public void logcatSaverStreamsToFile() throws Exception {
        LogcatSaver.StartLogcat(context, new String[] {"*:I"});
        Log.i("Game", "level loaded");
        String saved = "";
        // The file is written while logcat streams, so this polls up to 100 times at 50 ms.
        for (int i = 0; i < 100 && !saved.contains("level loaded"); i++) {
            Thread.sleep(50);
            saved = savedLog("NativeLog_");
        }
        // Stopping before the assertion keeps the logcat process from running after the test ends.
        LogcatSaver.StopLogcat();
        assertTrue(saved, saved.contains("I/Game: level loaded"));
    }
}
