package com.elsavio.anr;

/**
 * Posted to the watched looper; the supervisor waits on it and then asks whether it ran.
 */
class AnrSupervisorCallback implements Runnable {
    private boolean _called;

    @Override
    public synchronized void run() {
        _called = true;
        notifyAll();
    }

    synchronized boolean isCalled() {
        return _called;
    }
}
