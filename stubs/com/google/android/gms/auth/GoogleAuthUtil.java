// Stand-in for Google Play services' GoogleAuthUtil (not on Maven Central). getToken gives an unsigned ID token
// (JWT with "alg":"none") for the account and the audience named in an "audience:server:client_id:<id>" scope,
// valid for an hour; tokens are cached per account and scope until clearToken drops them.
package com.google.android.gms.auth;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleAuthUtil {
    private static final String AUDIENCE_SCOPE = "audience:server:client_id:";
    private static final Map<String, String> cache = new HashMap<>();

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope) throws IOException {
        if (accountName == null || accountName.isEmpty())
            throw new IllegalArgumentException("Account name must not be empty");
        if (scope == null || !scope.startsWith(AUDIENCE_SCOPE) || scope.length() == AUDIENCE_SCOPE.length())
            throw new IOException("Unsupported scope: " + scope);
        String key = accountName + "\n" + scope;
        String token = cache.get(key);
        if (token == null) {
            long now = System.currentTimeMillis() / 1000;
            try {
                JSONObject payload = new JSONObject()
                        .put("iss", "https://accounts.google.com")
                        .put("aud", scope.substring(AUDIENCE_SCOPE.length()))
                        .put("sub", accountName)
                        .put("email", accountName)
                        .put("iat", now)
                        .put("exp", now + 3600);
                token = encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(payload.toString()) + ".";
            } catch (JSONException e) {
                throw new IOException(e);
            }
            cache.put(key, token);
        }
        return token;
    }

    public static synchronized void clearToken(Context context, String token) {
        cache.values().remove(token);
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
