/*
 * Fetches a Google ID token for an account and server client ID on a background task, removes it
 * from the auth cache, and passes it on the main thread to the one static callback. Also computes
 * a token's lifetime from its issued-at and expiry claims. If no callback has been registered when
 * a fetch completes, the token is not passed on and only an error is logged.
 */
package com.elsavio.tokenrefresh;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;

public class TokenRefresh {

    /**
     * Static, so it is shared by every ClearToken call.
     */
    private static String mToken;
    private static PluginCallback mTokenCallback;

    private static final String TAG = "ElsavioGpgTokens";

    public static void ClearToken(final Context context, final String serverClientId, final String accountName) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // A failed fetch delivers nothing rather than the previous token.
                mToken = null;
                try {
                    // The scope asks for a token whose audience is the given server client ID.
                    String scopes = "audience:server:client_id:" + serverClientId;
                    mToken = GoogleAuthUtil.getToken(context, accountName, scopes);
                    Log.d(TAG, "Token received");

                    // The token is cleared from the cache right after fetching so the next call
                    // gets a fresh one, but the value is still returned.
                    GoogleAuthUtil.clearToken(context, mToken);
                } catch (Exception e) {
                    Log.e(TAG, "Exception while token receive: " + e.toString());
                }
                return mToken;
            }

            @Override
            protected void onPostExecute(String token) {
                // A null or empty token, or no registered callback, leads only to an error log.
                if (mTokenCallback != null && !TextUtils.isEmpty(token)) {
                    mTokenCallback.onTokenReceive(token);
                } else {
                    Log.e(TAG, "Token getting problem. May be not connected.");
                }
            }

        }.execute();
    }

    /**
     * Returns total lifetime, expiry minus issued-at, not the time left: iat 1000 and exp 4600
     * give 3600 seconds. Null, empty or unparsable tokens give 0.
     */
    public static long GetTokenExpirationTime(String token) {

        long expires = 0;

        if (token == null || token.isEmpty()) {
            return expires;
        }

        try {
            GoogleIdToken idToken = GoogleIdToken.parse(JacksonFactory.getDefaultInstance(), token);
            expires = idToken.getPayload().getExpirationTimeSeconds() - idToken.getPayload().getIssuedAtTimeSeconds();

        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "GoogleIdToken parse exception: " + e.toString());
        }

        return expires;
    }

    public static void InitTokenCallback(PluginCallback callback) {
        Log.d(TAG, "Initing token callback");
        // Replaces any earlier callback; one callback is shared by all fetches.
        mTokenCallback = callback;
    }
}
