/*
 * Runs one payment as a fragment with no view. onCreate builds the payment intent from the stored
 * token and flags and launches it for a result. onActivityResult turns the returned status into a
 * call on the callback. The fragment removes itself before it reports, so each instance handles a
 * single purchase.
 */
package com.aldavex.unityplugins;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elsavio.xsollapayment.XsollaPaymentCallback;

import com.safedk.android.utils.Logger;
import com.xsolla.android.payments.XPayments;
import com.xsolla.android.payments.data.AccessToken;

public class XsollaPaymentFragment extends Fragment
{
    Activity activity;
    XsollaPaymentCallback callback;
    String token;
    boolean useWebview;
    boolean isSandbox;

    public XsollaPaymentFragment(Activity activity, XsollaPaymentCallback callback, String token, boolean useWebview, boolean isSandbox)
    {
        this.activity = activity;
        this.callback = callback;
        this.token = token;
        this.useWebview = useWebview;
        this.isSandbox = isSandbox;
    }

    /**
     * Links the launched payment screen to its result; results that come back with any other
     * request code are ignored.
     */
    public static int RC_PAYSTATION = 1234;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("Elsavio", "XsollaPaymentFragment.onCreate");
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the token, flags and callback
        // held in its fields are not lost while the payment screen is open.
        setRetainInstance(true);
        Intent i = XPayments.createIntentBuilder(this.getActivity())
                .accessToken(new AccessToken(token))
                .useWebview(useWebview)
                .isSandbox(isSandbox)
                .build();
        // Goes through the wrapper below, which does nothing if the builder returned null.
        safedkStartActivityForResult(this, i, RC_PAYSTATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Elsavio", "XsollaPaymentFragment.onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);

        if (requestCode == RC_PAYSTATION) {
            XPayments.Result xsollaResult = XPayments.Result.fromResultIntent(data);
            Log.d("Elsavio", "XsollaPayment.onActivityResult result: " + xsollaResult.toString());
            InvokeCallback(xsollaResult);
        }
    }

    private void InvokeCallback(XPayments.Result result)
    {
        // Removal comes first, so the fragment is detached even when there is no callback to
        // notify.
        RemoveFragment();
        if(callback == null)
        {
            return;
        }

        // Only COMPLETED counts as success; every other status goes to onFailed.
        if(result.getStatus() == XPayments.Status.COMPLETED)
        {
            Log.d("Elsavio", "XsollaPayment.InvokeCallback onSuccess");
            callback.onSuccess();
        }
        else
        {
            Log.d("Elsavio", "XsollaPayment.InvokeCallback onFailed");
            callback.onFailed();
        }
    }
    private void RemoveFragment()
    {
        // Uses the activity given to the constructor rather than getActivity().
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    // Logs the call and skips it when no intent was built
    public static void safedkStartActivityForResult(XsollaPaymentFragment fragment, Intent intent, int requestCode)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/aldavex/unityplugins/XsollaPaymentFragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null)
        {
            return;
        }
        fragment.startActivityForResult(intent, requestCode);
    }
}
