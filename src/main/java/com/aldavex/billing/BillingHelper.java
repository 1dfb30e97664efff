/*
 * Wraps one static Play Billing client so that callers get only response codes, a connected flag
 * and plain strings through callbacks. Init builds the client and clears the flag. Connect starts
 * the service connection and sets the flag from the setup result. QueryPurchaseHistoryAsync will
 * not query unless that flag is true. Purchase history is flattened into one JSON string before it
 * reaches the caller.
 */
package com.aldavex.billing;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    private static BillingClient _client;
    private static Boolean _connected;

    private static String TAG = "ElsavioLogcat";

    public static void Init(Context context) {
        _connected = false;
        _client = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {

            }
        }).enablePendingPurchases().build();
    }

    /**
     * The callback can fire more than once: once when setup ends, and again with code -1 each time
     * the service drops. If Init has not run, it fires at once with BILLING_UNAVAILABLE and false.
     */
    public static void Connect(IConnectingCallback callback) {
        if(_client == null){
            Log.e(TAG,"Billing client is null");
            callback.onResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, false);
            return;
        }

        _client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int code = billingResult.getResponseCode();

                Log.d(TAG, "Billing connecting result: " + code);

                // Only an OK setup counts as connected; with any other code, later history queries
                // are answered with -1.
                _connected = code == BillingClient.BillingResponseCode.OK;

                callback.onResult(billingResult.getResponseCode(), _connected);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected");
                _connected = false;
                callback.onResult(-1, _connected);
            }
        });
    }

    public static void QueryPurchaseHistoryAsync(@NonNull @BillingClient.SkuType String skuType, IPurchaseHistoryResponseCallback callback) {
        if(_client == null){
            Log.e(TAG,"Billing client is null");
            callback.onResult(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,"");
            return;
        }

        // Only the last recorded connection state is read here, so after a disconnect the query is
        // answered with -1 and an empty string without calling the client.
        if(!_connected){
            Log.e(TAG,"Billing client is disconnected");
            callback.onResult(-1, "");
            return;
        }


        _client.queryPurchaseHistoryAsync(skuType, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> list) {
                int code = billingResult.getResponseCode();

                String response = "";

                // Other codes leave the response empty. On OK, each record's raw JSON becomes a
                // string value under the keys Item0, Item1 and so on. For example, two records
                // give {"Item0":"...","Item1":"..."}, with each record's text escaped rather than
                // nested as an object.
                if(code == BillingClient.BillingResponseCode.OK){
                    JSONObject jsonObject = new JSONObject();

                    for(int i = 0; i < list.size(); i++){
                        try {
                            jsonObject.put("Item" + i, list.get(i).getOriginalJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    response = jsonObject.toString();
                }

                callback.onResult(code, response);
            }
        });
    }

    /**
     * The flag is a boxed Boolean that stays null until Init sets it, so this must not be called
     * before Init.
     */
    public static boolean IsConnected() {
        return _connected;
    }
}
