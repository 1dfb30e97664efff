/*
 * Checks UpdateSdkUtil.updateSdkVersion against a server answer that names SDK version 27 and an
 * update URL, counting in goesOn how often start-up continues. Versions 27, 28, null and "x"
 * continue at once without a dialog. Version 26 shows a dialog whose negative button continues
 * start-up. With updateType 3, the positive button opens the update URL as an ACTION_VIEW intent,
 * start-up never continues, and the dialog cannot be cancelled.
 */
package com.belrevex.open.fastaccess.channel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.belrevex.open.fastaccess.channel.BuildPackageInfo;
import com.belrevex.open.fastaccess.channel.ChannelInterfaceProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpdateSdkUtilTest {

    @Test
    public void startUpGoesOnAtOnceAfterATipButNeverAfterAForcedUpdate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] goesOn = {0};
        ChannelInterfaceProxy.ApplicationInitCallback callback = () -> goesOn[0]++;
        // SUCCESS answer carrying the newest version 27 and the URL the update dialog opens.
        String tip = "{\"code\":\"SUCCESS\",\"value\":{\"sdkVersionCode\":\"27\",\"updateUrl\":\"http://access.example/sdk\"}}";
        BuildPackageInfo info = new BuildPackageInfo();

        // only a numbered game version below the newest one needs an update
        for (String current : new String[]{"27", "28", null, "x"}) {
            UpdateSdkUtil.updateSdkVersion(activity, current, tip, info, callback);
        }
        assertEquals(4, goesOn[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        UpdateSdkUtil.updateSdkVersion(activity, "26", tip, info, callback);
        assertEquals(4, goesOn[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The count is checked after a looper run, so anything the click posts has run.
        ShadowLooper.idleMainLooper();
        assertEquals(5, goesOn[0]);

        // Inserts "updateType":3 right after the version value, turning the tip into a forced
        // update.
        UpdateSdkUtil.updateSdkVersion(activity, "26", tip.replace("27\"", "27\",\"updateType\":3"), info, callback);
        AlertDialog force = ShadowAlertDialog.getLatestAlertDialog();
        force.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://access.example/sdk", view.getDataString());
        // Still 5, since the forced update's button leaves the app instead of going on.
        assertEquals(5, goesOn[0]);
        assertFalse(shadowOf(force).isCancelable());
    }
}
