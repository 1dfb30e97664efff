/*
 * Declares a single no-argument hook, OnAnr, for implementers to supply.
 */
package com.bugsnag.android.unity;

public interface OnAnrCallback {
    void OnAnr();
}
