// Stand-in for the Adobe AIR runtime's com.adobe.fre.FREObject (an ActionScript value), not on Maven Central.
package com.adobe.fre;

import android.os.Looper;

public class FREObject {
    private final Object value;

    private FREObject(Object value) {
        this.value = value;
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        checkThread();
        return new FREObject(value);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        checkThread();
        return new FREObject(value);
    }

    /** An ActionScript null reads as a null String. */
    public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
        checkThread();
        if (value != null && !(value instanceof String)) {
            throw new FRETypeMismatchException("not a String: " + value);
        }
        return (String) value;
    }

    public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException, IllegalStateException {
        checkThread();
        if (!(value instanceof Integer)) {
            throw new FRETypeMismatchException("not an int: " + value);
        }
        return (Integer) value;
    }

    /** ActionScript values may only be touched on the runtime's (main) thread. */
    private static void checkThread() throws FREWrongThreadException {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new FREWrongThreadException("not on the AIR runtime thread");
        }
    }
}
