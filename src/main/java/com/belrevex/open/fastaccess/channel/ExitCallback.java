package com.belrevex.open.fastaccess.channel;

/**
 * 退出回调: onExitSuccess 为渠道退出界面确认退出, onCustomExit 为渠道无退出界面、由游戏自己退出
 */
public interface ExitCallback {
	void onExitSuccess(String message);

	void onCustomExit(String message);
}
