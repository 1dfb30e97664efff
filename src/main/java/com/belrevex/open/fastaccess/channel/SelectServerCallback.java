/*
 * Result of FastSdk.selectServer: nothing on success, else code and description.
 */
package com.belrevex.open.fastaccess.channel;

public interface SelectServerCallback {
	void onSuccess();

	void onFail(String code, String desc);
}
