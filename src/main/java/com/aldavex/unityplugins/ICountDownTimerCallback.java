/*
 * Receives countdown ticks with the milliseconds left, and a finish call.
 */
package com.aldavex.unityplugins;

public interface ICountDownTimerCallback {
    void onTick(long millisUntilFinished);
    void onFinish();
}
