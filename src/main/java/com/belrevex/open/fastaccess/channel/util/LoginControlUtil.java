package com.belrevex.open.fastaccess.channel.util;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Login frequency gate: at most MAX_LOGINS logins pass within any WINDOW_MILLIS.
 */
public class LoginControlUtil {

    private static final int MAX_LOGINS = 10;
    private static final long WINDOW_MILLIS = 10 * 1000L;
    private static final LinkedList<Long> passed = new LinkedList<Long>();

    /**
     * Returns false when the limit is reached; a refused call is not counted. Passes from before
     * the window, or after now (the clock was set back), no longer count.
     */
    public static synchronized boolean check() {
        long now = System.currentTimeMillis();
        for (Iterator<Long> it = passed.iterator(); it.hasNext(); ) {
            long t = it.next();
            if (t > now || now - t >= WINDOW_MILLIS) {
                it.remove();
            }
        }
        if (passed.size() >= MAX_LOGINS) {
            return false;
        }
        passed.addLast(now);
        return true;
    }
}
