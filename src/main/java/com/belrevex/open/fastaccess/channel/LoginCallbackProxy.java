/*
 * Wraps another LoginCallback and forwards each of its three events to it. Each forward runs
 * inside a Runnable handed to ChannelInterfaceProxy.runGlThread, which logs the event name before
 * the wrapped callback is called.
 */
package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

public class LoginCallbackProxy implements LoginCallback {

	/**
	 * Receives every forwarded event; set once in the constructor.
	 */
	private LoginCallback actualImpl;

	public LoginCallbackProxy(LoginCallback actualImpl) {
		this.actualImpl = actualImpl;
	}

	@Override
	public void onLoginFailed(final ReturnValue<?> returnValue, final Object customParam) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onLoginFailed");
				// A null returnValue is replaced by a ReturnValue with code "fail" and a generic
				// login-failure description, so the wrapped callback is never handed null here.
				if (returnValue != null) {
					actualImpl.onLoginFailed(returnValue, customParam);
				} else {
					ReturnValue<String> failure = new ReturnValue<>();
					failure.setDesc("登录失败");
					failure.setCode("fail");
					actualImpl.onLoginFailed(failure, customParam);
				}
			}
		});
	}

	@Override
	public void onLoginSuccess(final UserLoginResponse userLoginResponse,final Object customParam) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onLoginSuccess");
				actualImpl.onLoginSuccess(userLoginResponse,customParam);
			}
		});
	}

	@Override
	public void onLogout(final Object customParam) {
		ChannelInterfaceProxy.runGlThread(new Runnable() {
			@Override
			public void run() {
				LogUtil.d("onLogout");
				actualImpl.onLogout(customParam);
			}
		});
	}

}
