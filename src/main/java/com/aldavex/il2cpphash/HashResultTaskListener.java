/*
 * ThreadedHasher passes the hash, a timing text, and an error text or null.
 */
package com.aldavex.il2cpphash;

public interface HashResultTaskListener {
    void onTaskComplete(String result, String desc, String err);
}
