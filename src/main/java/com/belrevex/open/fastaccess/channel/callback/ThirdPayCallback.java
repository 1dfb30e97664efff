/*
 * Answer to FastSdk.supportShortterm, passed as a single boolean.
 */
package com.belrevex.open.fastaccess.channel.callback;

/**
 * 是否支持短代、点卡等定额支付的结果
 */
public interface ThirdPayCallback {
	void result(boolean supported);
}
