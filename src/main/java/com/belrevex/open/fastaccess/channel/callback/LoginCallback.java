/*
 * Current login callback, wrapped by LoginCallbackProxy; onLogout takes varargs and may receive an
 * empty array.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

/**
 * 登录回调 (FastSdk.setLoginCallback)
 */
public interface LoginCallback {
	void onLoginSuccess(UserLoginResponse userLoginResponse);

	void onLoginFailed(String message);

	void onLogout(Object... customParams);
}
