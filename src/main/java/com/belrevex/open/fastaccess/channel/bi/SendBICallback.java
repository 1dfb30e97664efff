package com.belrevex.open.fastaccess.channel.bi;

/**
 * BI 上报结果: 服务器的应答, 网络失败时为说明文字
 */
public interface SendBICallback {
	void onResult(String message);
}
