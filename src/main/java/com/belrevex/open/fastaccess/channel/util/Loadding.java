package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.belrevex.sdk.common.RStrings;

/**
 * The "loading" progress dialog shown over an activity while a request runs. Call on the UI thread.
 */
public class Loadding {

    private final Activity activity;
    private ProgressDialog dialog;

    public Loadding(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (dialog == null && !activity.isFinishing()) {
            dialog = ProgressDialog.show(activity, null, RStrings.get(RStrings.Key_Request_Network), true, false);
        }
    }

    public void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the activity's window went away first
            LogUtil.w("Loadding dismiss", e);
        }
        dialog = null;
    }
}
