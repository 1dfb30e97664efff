/*
 * Delivers a purchase history query's response code and its purchases as JSON.
 */
package com.aldavex.billing;

public interface IPurchaseHistoryResponseCallback {
    void onResult(int responseCode, String purchasesJson);
}
