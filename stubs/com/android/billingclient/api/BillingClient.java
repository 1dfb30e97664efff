// Stand-in for Google Play Billing's BillingClient (not on Maven Central). It answers as a store where nothing was paid:
// the connection succeeds and the purchase history is what the "play_billing_history" preferences hold (one JSON
// array of purchase records per SKU type), which only test code fills.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class BillingClient {
    /**
     * SkuType declares no constants here, unlike Play Billing, whose SkuType holds the INAPP and
     * SUBS string codes.
     */
    public @interface SkuType {
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
    }

    private static final String HISTORY_PREFERENCES = "play_billing_history";

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        main.post(() -> {
            String stored = context.getSharedPreferences(HISTORY_PREFERENCES, Context.MODE_PRIVATE).getString(skuType, "[]");
            List<PurchaseHistoryRecord> records = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(stored);
                for (int i = 0; i < array.length(); i++)
                    records.add(new PurchaseHistoryRecord(array.getJSONObject(i).toString()));
            } catch (JSONException e) {
                listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.ERROR), null);
                return;
            }
            listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records);
        });
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchases = true;
            return this;
        }

        /**
         * The listener is only checked, not kept, so onPurchasesUpdated never runs, unlike Play
         * Billing, which calls it when purchases change.
         */
        public BillingClient build() {
            if (context == null || listener == null || !pendingPurchases)
                throw new IllegalArgumentException("Context, a PurchasesUpdatedListener and enablePendingPurchases are required");
            return new BillingClient(context);
        }
    }
}
