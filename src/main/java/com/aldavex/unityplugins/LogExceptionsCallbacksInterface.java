package com.aldavex.unityplugins;

/**
 * Receives what AldavexUncaughtExceptionHandler reports about an uncaught throwable.
 */
public interface LogExceptionsCallbacksInterface {
    void onOOM(boolean isForeground);
    void onException(String message, String stackTrace);
}
