/*
 * Runs an Android countdown that records error-level log output while it lasts. Start stops any
 * earlier run, clears the device log, starts logcat and then starts the timer. Ticks are forwarded
 * to the callback, and on finish the captured lines are saved before the callback's onFinish runs.
 */
package com.aldavex.unityplugins;

import android.content.Context;
import android.os.CountDownTimer;

public class NativeCountDownTimer {
    private Context context;
    private CountDownTimer timer;

    public NativeCountDownTimer(Context context) {
        this.context = context;
    }

    public void Start(long millisInFuture, long countDownInterval, final ICountDownTimerCallback callback) {
        Stop();

        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                callback.onTick(millisUntilFinished);
            }

            public void onFinish() {
                // Saving must come before StopLogcat, because stopping closes the reader that
                // SaveToFile reads from.
                Logcat.SaveToFile();
                Logcat.StopLogcat();
                callback.onFinish();
            }
        };

        // Clearing first means the saved file holds only entries logged after this countdown
        // began.
        Logcat.ClearLog();

        // In logcat filter syntax, *:E selects every tag at error priority or higher.
        String[] filters = { "*:E" };
        Logcat.StartLogcat(context, filters);
        timer.start();
    }

    public void Stop() {
        Logcat.StopLogcat();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
