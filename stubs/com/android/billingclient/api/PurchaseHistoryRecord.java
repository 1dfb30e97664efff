// Stand-in for Google Play Billing's PurchaseHistoryRecord (not on Maven Central): one past purchase as the store's JSON.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String originalJson;

    PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
