/*
 * On failure it gets the whole ReturnValue; the newer callback-package LoginCallback takes only a
 * message string.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 旧版登录回调（applicationInit 注册）
 */
@Deprecated
public interface LoginCallback {
	void onLoginSuccess(UserLoginResponse userLoginResponse, Object customParam);

	void onLoginFailed(ReturnValue<?> returnValue, Object customParam);

	void onLogout(Object customParam);
}
