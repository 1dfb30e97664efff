package com.tapjoy;

import android.content.DialogInterface;

/**
 * A DialogInterface.OnClickListener class used to capture a user's interactions
 * with a dialog box and call the specified JS callback with the results.
 */

public final class TapjoyDialogClickListener implements DialogInterface.OnClickListener {

	public final TJAdUnitJSBridge jsBridge;
	public final String callbackId;

	/**
	 * Creates a new instance of TapjoyDialogClickListener.
	 * 
	 * @param jsBridge
	 *            the TJAdUnitJSBridge instance managing the communication with
	 *            the JS layer. Used to call the appropriate JS callback when
	 *            the user interacts with the dialog box.
	 * @param callbackId
	 *            the JS callback to call when the user interacts with the
	 *            dialog box
	 */
	public TapjoyDialogClickListener(TJAdUnitJSBridge jsBridge, String callbackId) {
		this.jsBridge = jsBridge;
		this.callbackId = callbackId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// The negative button and any unlisted button value report 0, neutral reports 1 and
		// positive reports 2.
		int result = 0;

		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			result = 2;
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			result = 1;
			break;
		}

		// A failed callback is only logged, so a click never throws back into the dialog.
		try {
			jsBridge.invokeJSCallback(callbackId, result);
		} catch (Exception e) {
			TapjoyLog.w(e.getMessage());
		}
	}
}
