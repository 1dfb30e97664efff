/*
 * Each method captures the message in a Runnable. When it runs, the Runnable logs the outcome,
 * adding the message only on failure, and then calls the same method of the wrapped callback. The
 * game therefore sees results in the order runGlThread runs them.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's PayCallback and forwards each result through ChannelInterfaceProxy.runGlThread.
 */
public class PayCallbackProxy implements PayCallback {

	private final PayCallback actualImpl;

	public PayCallbackProxy(PayCallback actualImpl) {
		this.actualImpl = actualImpl;
	}

	@Override
	public void onSuccess(final String message) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("pay onSuccess");
				actualImpl.onSuccess(message);
			}
		});
	}

	@Override
	public void onFail(final String message) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("pay onFail " + message);
				actualImpl.onFail(message);
			}
		});
	}
}
