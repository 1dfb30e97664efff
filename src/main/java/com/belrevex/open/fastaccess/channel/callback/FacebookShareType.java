package com.belrevex.open.fastaccess.channel.callback;

/**
 * Facebook 分享的内容类型: 链接、本地图片、本地视频
 */
public enum FacebookShareType {
	LINK, IMAGE, VIDEO
}
