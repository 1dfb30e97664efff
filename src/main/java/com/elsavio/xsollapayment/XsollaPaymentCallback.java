/*
 * Two-outcome payment hook: implementers get onSuccess or onFailed, with no details.
 */
package com.elsavio.xsollapayment;

public interface XsollaPaymentCallback {
    void onSuccess();
    void onFailed();
}
