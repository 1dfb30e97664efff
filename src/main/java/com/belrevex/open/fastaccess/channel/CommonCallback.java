package com.belrevex.open.fastaccess.channel;

/**
 * 特殊功能的通用回调, 参数为结果 JSON
 */
public interface CommonCallback {
	void process(String json);
}
