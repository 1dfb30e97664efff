// Stand-in for Google Play Billing's Purchase (not on Maven Central); the stand-in store never reports new purchases.
package com.android.billingclient.api;

public class Purchase {
    private Purchase() {
    }
}
