/*
 * Checks that paid orders are pushed over the socket client to the server pay callback, and only
 * for the user logged in. The test logs in two users and pays as each. It then pays a demo order
 * straight at the server's channel endpoints and makes sure no client gets it.
 */
package com.belrevex.fastaccess.socketclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.FastSdk;
import com.belrevex.sdk.activity.SdkFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class HClientTest {
    private SdkFixture fx;

    @Before
    public void setUp() throws Exception {
        fx = new SdkFixture();
        // Each pushed order is recorded as "order " plus its JSON in the fixture's event list.
        FastSdk.getChannelInterface().setServerPayCallback(json -> fx.events.add("order " + json));
    }

    @After
    public void tearDown() {
        // The static callback is cleared so later tests do not record into this fixture.
        FastSdk.getChannelInterface().setServerPayCallback(null);
        fx.server.stop();
    }

    @Test
    public void paidOrdersReachTheServerPayCallbackOfTheLoggedInUserOnly() throws Exception {
        fx.login("demo", "demo123");
        String orderId = fx.pay("gem", 600);
        // Waits for the first recorded order event and parses its JSON.
        JSONObject order = JSON.parseObject(fx.await(() -> fx.first("order ")));
        assertEquals(orderId, order.getString("orderId"));
        assertEquals(600, order.getIntValue("amount"));
        // demo is uid 10001 and player2 is 10002. The order's uid says which user's client
        // received it.
        assertEquals(10001L, order.getLongValue("uid"));
        assertEquals("cb-gem", order.getString("callbackInfo"));

        // switching user: the next pay stops demo's client and logs player2 in
        fx.login("player2", "secret2");
        // This pay also switches clients, so the next pushed order must belong to player2.
        String second = fx.pay("shield", 30);
        order = JSON.parseObject(fx.await(() -> fx.first("order ")));
        assertEquals(second, order.getString("orderId"));
        assertEquals(10002L, order.getLongValue("uid"));
        // an order that demo pays now (the channel's side, straight to the server) reaches no client
        String demoOrder = get("/validate_belrevex.hl?amount=50&itemName=x&callBackInfo=10001%7C1%7C%7C%7C%7C%7C%7C%7Cx").substring(4);
        // The channel side confirms the order. The server answers "ok" even though demo's client
        // has stopped.
        assertEquals("ok", get("/validate_fastaccess.hl?amount=50&orderId=" + demoOrder));
        // Idles twenty times to give any push a chance to arrive before checking that none did.
        for (int i = 0; i < 20; i++) fx.idle();
        assertTrue(fx.events.toString(), fx.events.stream().noneMatch(e -> e.contains(demoOrder)));
    }

    private static String get(String path) throws Exception {
        // Requests go to the charge_open_api path and the whole reply is read as UTF-8.
        try (InputStream in = new URL("http://access.example/charge_open_api" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
