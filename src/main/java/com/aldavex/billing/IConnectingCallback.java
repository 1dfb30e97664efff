/*
 * Reports a billing connection's response code and whether it connected.
 */
package com.aldavex.billing;

public interface IConnectingCallback {
    void onResult(int responseCode, boolean connected);
}
