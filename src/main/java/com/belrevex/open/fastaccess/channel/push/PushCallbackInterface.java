package com.belrevex.open.fastaccess.channel.push;

/**
 * 推送消息的回调, 由推送实现调用
 */
public interface PushCallbackInterface {
}
