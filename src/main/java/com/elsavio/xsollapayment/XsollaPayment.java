/*
 * Opens the XPayments paystation for an access token from the host activity and reports the
 * outcome to one pending callback. Purchase stores the callback and registers a result listener
 * before starting the activity. onActivityResult matches the request code, unregisters the
 * listener and parses the result intent. It then calls onSuccess only for COMPLETED and onFailed
 * otherwise.
 */
package com.elsavio.xsollapayment;

import android.content.Intent;
import android.util.Log;

import com.aldavex.unityplugins.AldavexNativeActivity;
import com.xsolla.android.payments.XPayments;
import com.xsolla.android.payments.data.AccessToken;

public class XsollaPayment {
    public static int RC_PAYSTATION = 1234;

    /**
     * Only one purchase is tracked: a second Purchase before the result replaces this callback.
     */
    public static XsollaPaymentCallback _callback = null;

    private static final ActivityResultListener Listener = new ActivityResultListener();

    public static void Purchase(String accessToken, XsollaPaymentCallback callback, boolean useWebview, boolean isSandbox) {
        Log.d("Elsavio", "XsollaPayment.Purchase isSandbox: " + isSandbox);
        _callback = callback;
        AldavexNativeActivity activity = (AldavexNativeActivity) AldavexNativeActivity.Activity;
        Intent intent = XPayments.createIntentBuilder(activity)
            .accessToken(new AccessToken(accessToken))
            .useWebview(useWebview)
            .isSandbox(isSandbox)
            .build();
        Log.d("Elsavio", "XsollaPayment.Purchase intent: " + intent.toString());

        // Registered before the activity starts and removed again in onActivityResult.
        activity.AddListener(XsollaPayment.Listener);
        activity.startActivityForResult(intent, XsollaPayment.RC_PAYSTATION);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes are ignored and leave the listener and the callback in
        // place.
        if (requestCode == XsollaPayment.RC_PAYSTATION) {
            Log.d("Elsavio", "XsollaPayment.onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
            ((AldavexNativeActivity) AldavexNativeActivity.Activity).RemoveListener(XsollaPayment.Listener);
            
            XPayments.Result result = XPayments.Result.fromResultIntent(data);
            Log.d("Elsavio", "XsollaPayment.onActivityResult result: " + result.toString());
            XsollaPayment.InvokeCallback(result, _callback);

            // Cleared so that a repeated result cannot call the same callback twice.
            _callback = null;
        }
    }
        
    private static void InvokeCallback(XPayments.Result result, XsollaPaymentCallback callback) {
        if (callback == null) return;

        // Any status other than COMPLETED counts as a failure.
        if (result.getStatus() == XPayments.Status.COMPLETED) {
            Log.d("Elsavio", "XsollaPayment.InvokeCallback onSuccess");
            callback.onSuccess();
        } else {
            Log.d("Elsavio", "XsollaPayment.InvokeCallback onFailed");
            callback.onFailed();
        }
    }
};
