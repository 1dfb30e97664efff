package com.belrevex.open.fastaccess.channel.util;

import java.util.LinkedList;

/**
 * Login frequency gate: at most MAX_LOGINS logins pass within any WINDOW_MILLIS.
 */
public class LoginControlUtil {

    private static final int MAX_LOGINS = 5;
    private static final long WINDOW_MILLIS = 10 * 1000L;
    private static final LinkedList<Long> passed = new LinkedList<Long>();

    /**
     * Returns false when the limit is reached; a refused call is not counted.
     */
    public static synchronized boolean check() {
        long now = System.currentTimeMillis();
        while (!passed.isEmpty() && now - passed.getFirst() >= WINDOW_MILLIS) {
            passed.removeFirst();
        }
        if (passed.size() >= MAX_LOGINS) {
            return false;
        }
        passed.addLast(now);
        return true;
    }
}
