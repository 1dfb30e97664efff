package com.belrevex.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's InitCallback: a success first marks the channel implementation initialised
 * (login and pay refuse to run before that), then both results are forwarded through
 * ChannelInterfaceProxy.runGlThread.
 */
public class InitCallbackProxy implements InitCallback {

	private final InitCallback actualImpl;
	private final AbstractChannelInterfaceImpl channelImpl;

	public InitCallbackProxy(Context context, InitCallback actualImpl, AbstractChannelInterfaceImpl channelImpl) {
		this.actualImpl = actualImpl;
		this.channelImpl = channelImpl;
	}

	@Override
	public void onInitSuccess(final String customParam) {
		channelImpl.initSuccess();
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onInitSuccess");
				actualImpl.onInitSuccess(customParam);
			}
		});
	}

	@Override
	public void onInitFail(final String customParam) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onInitFail " + customParam);
				actualImpl.onInitFail(customParam);
			}
		});
	}
}
