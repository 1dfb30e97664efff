/*
 * Sends one metric with a JSON payload; the result arrives on callback.
 */
package com.belrevex.open.fastaccess.channel.bi;

/**
 * BI 数据上报
 */
public interface BiInterface {
	void sendBIData(String metric, String jsonString, SendBICallback callback);
}
