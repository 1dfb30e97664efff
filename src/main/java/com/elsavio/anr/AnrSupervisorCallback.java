package com.elsavio.anr;

/**
 * Posted to the watched looper; the supervisor waits on it and then asks whether it ran.
 * Once it has asked, it polls while holding this object's monitor, so run() wakes it only
 * before that and never waits for the monitor afterwards.
 */
class AnrSupervisorCallback implements Runnable {
    private volatile boolean _called;
    private volatile boolean _asked;

    @Override
    public void run() {
        _called = true;
        if (!_asked) {
            synchronized (this) {
                notifyAll();
            }
        }
    }

    boolean isCalled() {
        _asked = true;
        return _called;
    }
}
