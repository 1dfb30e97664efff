/*
 * Result of FastSdk.facebookShare: share id, error message, or cancellation.
 */
package com.belrevex.open.fastaccess.channel.callback;

public interface FacebookShareCallback {
	void onSuccess(String shareId);

	void onError(String message);

	void onCancel();
}
