package com.belrevex.open.fastaccess.channel;

/**
 * 绑定手机的回调, 由支持该功能的渠道调用
 */
public interface BindPhoneCallback {
}
