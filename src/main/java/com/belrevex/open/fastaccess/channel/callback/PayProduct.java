package com.belrevex.open.fastaccess.channel.callback;

/**
 * 渠道商店中的一个商品, 由支持商品查询的渠道填写后交给 ProductCallback
 */
public class PayProduct {
}
