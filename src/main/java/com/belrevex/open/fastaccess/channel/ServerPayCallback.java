package com.belrevex.open.fastaccess.channel;

/**
 * 服务器支付通知回调, 参数为订单 JSON
 */
public interface ServerPayCallback {
	void callback(String callbackInfo);
}
