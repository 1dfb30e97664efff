/*
 * Tests a billing helper through callbacks that record each answer as "code value" text. Before
 * Init, Connect and the history query each answer code 3 at once. After Init but before Connect, a
 * query answers -1. After Connect and an idle of the main looper, history comes from shared
 * preferences. Each stored purchase becomes one entry of a JSON object.
 */
package com.aldavex.billing;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    @Test
    public void connectAndQueryHistory() throws Exception {
        List<String> results = new ArrayList<>();
        IConnectingCallback connecting = (code, connected) -> results.add(code + " " + connected);
        IPurchaseHistoryResponseCallback history = (code, json) -> results.add(code + " " + json);

        // Before Init there is no context, so both calls answer code 3 right away and the history
        // value is empty.
        BillingHelper.Connect(connecting);
        BillingHelper.QueryPurchaseHistoryAsync("inapp", history);
        assertEquals(List.of("3 false", "3 "), results);

        Context context = RuntimeEnvironment.getApplication();
        // History is seeded under the product type as the key, as a JSON array of two purchases,
        // in the "play_billing_history" preferences.
        context.getSharedPreferences("play_billing_history", Context.MODE_PRIVATE).edit().putString("inapp",
                "[{\"productId\":\"gems_100\",\"purchaseToken\":\"t1\"},{\"productId\":\"gems_500\",\"purchaseToken\":\"t2\"}]").apply();
        BillingHelper.Init(context);
        results.clear();
        BillingHelper.QueryPurchaseHistoryAsync("inapp", history);
        // Init alone does not connect, so the query fails with -1 instead of reading the stored
        // history.
        assertEquals(List.of("-1 "), results);

        results.clear();
        BillingHelper.Connect(connecting);
        // The connect answer is posted to the main looper, so it shows up only after this idle.
        ShadowLooper.idleMainLooper();
        assertTrue(BillingHelper.IsConnected());
        BillingHelper.QueryPurchaseHistoryAsync("inapp", history);
        BillingHelper.QueryPurchaseHistoryAsync("subs", history);
        ShadowLooper.idleMainLooper();
        assertEquals("0 true", results.get(0));
        assertTrue(results.get(1).startsWith("0 {"));
        // substring(2) drops the "0 " prefix and leaves the JSON. Entries are keyed Item0, Item1
        // in array order, and each value is the purchase as a JSON string.
        JSONObject items = new JSONObject(results.get(1).substring(2));
        assertEquals(2, items.length());
        assertEquals("gems_100", new JSONObject(items.getString("Item0")).getString("productId"));
        assertEquals("gems_500", new JSONObject(items.getString("Item1")).getString("productId"));
        // "subs" has nothing stored, so it succeeds with an empty object and is not treated as an
        // error.
        assertEquals("0 {}", results.get(2));
    }
}
