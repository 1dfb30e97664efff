package com.belrevex.open.fastaccess.proxy;

/**
 * 游戏的逻辑线程(如 GL 线程): SDK 回调经 ChannelInterfaceProxy.runGlThread 在其上执行
 */
public interface HandlerThreadRunner {
	void runOnThread(Runnable runnable);
}
