/*
 * Both methods receive the whole ReturnValue, so failures still carry code and desc.
 */
package com.belrevex.open.fastaccess.channel;

/**
 * 登录验证的响应
 */
public interface IResponse {
	void callback(ReturnValue<UserLoginResponse> returnValue);

	void failed(ReturnValue<UserLoginResponse> returnValue);
}
