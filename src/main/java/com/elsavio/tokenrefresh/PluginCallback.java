/*
 * Receives a fetched token string from the token refresh code.
 */
package com.elsavio.tokenrefresh;

public interface PluginCallback {
    void onTokenReceive(String token);
}
