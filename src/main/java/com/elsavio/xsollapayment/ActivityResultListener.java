/*
 * Adapts the native activity's result-listener interface by passing every activity result,
 * unchanged, to XsollaPayment.onActivityResult.
 */
package com.elsavio.xsollapayment;

import android.content.Intent;

import com.aldavex.unityplugins.AldavexNativeActivity.IActivityResultListener;

class ActivityResultListener implements IActivityResultListener {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        XsollaPayment.onActivityResult(requestCode, resultCode, data);
    }
}
