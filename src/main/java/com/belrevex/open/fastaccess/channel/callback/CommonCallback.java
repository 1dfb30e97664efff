/*
 * Also receives functionCode, so one callback can serve several special functions.
 */
package com.belrevex.open.fastaccess.channel.callback;

/**
 * 特殊功能(invokeSpecialFunction)的通用回调
 */
public interface CommonCallback {
	void process(int functionCode, boolean isSuccess, Object... args);
}
