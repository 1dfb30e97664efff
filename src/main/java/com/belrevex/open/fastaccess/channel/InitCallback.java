/*
 * Init outcome; InitCallbackProxy forwards both methods and marks the channel initialised on
 * success.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 初始化回调
 */
public interface InitCallback {
	void onInitSuccess(String customParam);

	void onInitFail(String customParam);
}
