/*
 * Success hands over the user info directly; failure carries only a message string.
 */
package com.belrevex.open.fastaccess.channel.callback;

import com.belrevex.open.fastaccess.channel.UserLoginResponse;

/**
 * 渠道登录验证的结果
 */
public interface ILoginResponse {
	void success(UserLoginResponse userLoginResponse);

	void fail(String message);
}
