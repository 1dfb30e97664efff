/*
 * Each method captures its argument in a Runnable. When that Runnable runs, it logs the event and
 * calls the same method of the wrapped callback. Only the failure log includes its argument.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.ChannelInterfaceProxy;
import com.belrevex.open.fastaccess.channel.UserLoginResponse;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Wraps the game's LoginCallback and forwards every call through ChannelInterfaceProxy.runGlThread.
 */
public class LoginCallbackProxy implements LoginCallback {

	private final LoginCallback actualImpl;

	public LoginCallbackProxy(LoginCallback actualImpl) {
		this.actualImpl = actualImpl;
	}

	@Override
	public void onLoginSuccess(final UserLoginResponse userLoginResponse) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onLoginSuccess");
				actualImpl.onLoginSuccess(userLoginResponse);
			}
		});
	}

	@Override
	public void onLoginFailed(final String message) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onLoginFailed " + message);
				actualImpl.onLoginFailed(message);
			}
		});
	}

	@Override
	public void onLogout(final Object... customParams) {
		// customParams is the caller's varargs array itself, shared with the Runnable. Changing
		// that array before the Runnable runs changes what the game receives.
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onLogout");
				actualImpl.onLogout(customParams);
			}
		});
	}
}
