/*
 * Starts a payment by committing a UI-less XsollaPaymentFragment to the activity. The fragment
 * opens the payment screen itself once it is created, so this method returns at once and the
 * outcome arrives later through the callback.
 */
package com.aldavex.unityplugins;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.util.Log;

import com.elsavio.xsollapayment.XsollaPaymentCallback;

public class XsollaPayment
{
    public static void Purchase(Activity activity, String token, XsollaPaymentCallback callback, boolean useWebview, boolean isSandbox){

        Log.d("Elsavio", "XsollaPayment.Purchase isSandbox: " + isSandbox);
        XsollaPaymentFragment xsollaPaymentFragment = new XsollaPaymentFragment(activity, callback, token, useWebview, isSandbox);
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(xsollaPaymentFragment, "XsollaPaymentFragment");
        transaction.commit();
    }
}
