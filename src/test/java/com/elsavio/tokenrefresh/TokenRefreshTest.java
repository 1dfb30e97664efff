/*
 * Exercises the static TokenRefresh API under Robolectric. A callback set with InitTokenCallback
 * collects the tokens that ClearToken calls deliver. Each token is parsed as a Google ID token to
 * check its audience and email. GetTokenExpirationTime is checked for a delivered token and for
 * null, empty and unreadable input, which all give 0.
 */
package com.elsavio.tokenrefresh;

import static org.junit.Assert.*;

import com.google.api.client.googleapis.auth.oauth2.GoogleIdToken;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    @Test
    public void clearTokenDeliversAnIdToken() throws Exception {
        List<String> tokens = new ArrayList<>();
        TokenRefresh.InitTokenCallback(tokens::add);
        TokenRefresh.ClearToken(RuntimeEnvironment.getApplication(), "42-game.apps.googleusercontent.com", "player@example.com");
        // Delivery is asynchronous, so the loop sleeps 20 ms and drains the main looper, for at
        // most 200 rounds (about 4 s), before the size check.
        for (int i = 0; i < 200 && tokens.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, tokens.size());
        GoogleIdToken.Payload payload = GoogleIdToken.parse(JacksonFactory.getDefaultInstance(), tokens.get(0)).getPayload();
        assertEquals("42-game.apps.googleusercontent.com", payload.getAudience());
        assertEquals("player@example.com", payload.getEmail());
        assertEquals(3600, TokenRefresh.GetTokenExpirationTime(tokens.get(0)));
        // a fetch that fails delivers nothing, not the token before it
        TokenRefresh.ClearToken(RuntimeEnvironment.getApplication(), "", "player@example.com");
        TokenRefresh.ClearToken(RuntimeEnvironment.getApplication(), "42-game.apps.googleusercontent.com", "other@example.com");
        // If the failed call had delivered anything, tokens.get(1) would carry the first account's
        // email and the check below would fail.
        for (int i = 0; i < 200 && tokens.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("other@example.com", GoogleIdToken.parse(JacksonFactory.getDefaultInstance(), tokens.get(1)).getPayload().getEmail());
    }

    @Test
    public void expirationOfMissingOrUnreadableTokens() {
        assertEquals(0, TokenRefresh.GetTokenExpirationTime(null));
        assertEquals(0, TokenRefresh.GetTokenExpirationTime(""));
        // A three-part dotted string that is no readable token.
        assertEquals(0, TokenRefresh.GetTokenExpirationTime("bm90.anNvbg.c2ln"));
    }
}
