/*
 * Relays the channel's exit result to the game's ExitCallback. Each method captures the message in
 * a Runnable. When that Runnable runs, it logs the event name and then calls the same method of
 * the wrapped callback.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's ExitCallback and forwards each result through ChannelInterfaceProxy.runGlThread.
 */
public class ExitCallbackProxy implements ExitCallback {

	private final ExitCallback actualImpl;

	public ExitCallbackProxy(Context context, ExitCallback actualImpl) {
		this.actualImpl = actualImpl;
	}

	@Override
	public void onExitSuccess(final String message) {
		// message is final so the Runnable can capture it. The log line and the forwarded call
		// both happen when the Runnable runs, not when the channel reports.
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onExitSuccess");
				actualImpl.onExitSuccess(message);
			}
		});
	}

	@Override
	public void onCustomExit(final String message) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onCustomExit");
				actualImpl.onCustomExit(message);
			}
		});
	}
}
