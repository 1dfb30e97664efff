/*
 * Tracks whether the screen is off or the device is locked, and tells each ad session from
 * c.c().b() when the combined state changes. The shared instance from b() is set up by a(Context),
 * which keeps a weak context reference and registers a screen on/off receiver. a() then rereads
 * the lock state through KeyguardManager. Both paths call a(boolean, boolean) before storing their
 * field, so the old state can be compared with the new one.
 */
package com.iab.omid.library.applovin.internal;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.ref.WeakReference;

public class j {

    private static j d = new j();
    // screen off
    private boolean b = false;
    // device locked
    private boolean c_3 = false;
    private WeakReference<Context> a;

    public static j b() {
        return d;
    }

    /**
     * Needs a(Context) to have run first, and returns early if the context has been collected.
     */
    public void a() {
        Context context = a.get();
        if (context == null) {
            return;
        }

        KeyguardManager kgm = (KeyguardManager) context.getSystemService("keyguard");
        boolean locked;
        if (Build.VERSION.SDK_INT >= 22) {
            locked = kgm.isDeviceLocked();
        } else {
            locked = kgm.inKeyguardRestrictedInputMode();
        }

        a(b, locked);
        c_3 = locked;
    }

    public void a(Context context) {
        if (context == null) {
            return;
        }

        a = new WeakReference<>(context);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        BroadcastReceiver mScreenOnOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    j.this.a(true, j.this.c_3);
                    j.this.b = true;
                } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                    j.this.a(false, j.this.c_3);
                    j.this.b = false;
                }
            }
        };

        context.registerReceiver(mScreenOnOffReceiver, intentFilter);
    }

    public void a(boolean screenOff, boolean deviceLocked) {
        // Either flag counts as inactive, so sessions hear only when the OR flips: with the screen
        // already off, a device becoming locked sends nothing.
        boolean oldState = c_3 || b;
        boolean newState = deviceLocked || screenOff;

        if (oldState == newState) {
            return;
        }

        for (com.iab.omid.library.applovin.adsession.a_2 adSession : c.c().b()) {
            adSession.d().b(newState);
        }
    }
}
