package com.belrevex.open.fastaccess.channel.push.model;

/**
 * 本地通知, 由推送实现按其内容安排
 */
public class LocalMessage {
}
