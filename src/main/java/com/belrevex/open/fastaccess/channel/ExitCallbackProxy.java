package com.belrevex.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's ExitCallback and forwards each result through ChannelInterfaceProxy.runGlThread.
 * After a confirmed channel exit the activities that the SDK keeps are finished as well.
 */
public class ExitCallbackProxy implements ExitCallback {

	private final ExitCallback actualImpl;

	public ExitCallbackProxy(Context context, ExitCallback actualImpl) {
		this.actualImpl = actualImpl;
	}

	@Override
	public void onExitSuccess(final String message) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onExitSuccess");
				actualImpl.onExitSuccess(message);
				ActivityManager.getActivityManager().exit();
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
