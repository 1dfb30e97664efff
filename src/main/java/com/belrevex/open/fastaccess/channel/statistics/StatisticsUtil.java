package com.belrevex.open.fastaccess.channel.statistics;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Session statistics for packages built without a statistics SDK: the app key and channel from
 * the package config tag each event, and the time in the foreground is measured from onResume to
 * onPause; everything goes to the log.
 */
public class StatisticsUtil {
	private static String appKey;
	private static String channel;
	private static long resumedAt;

	public static void setAppKey(String appKey) {
		StatisticsUtil.appKey = appKey;
	}

	public static void setChannel(String channel) {
		StatisticsUtil.channel = channel;
	}

	public static void onCreate(Context context) {
		LogUtil.d("statistics onCreate appKey=" + appKey + ",channel=" + channel);
	}

	public static void onResume(Context context) {
		resumedAt = System.currentTimeMillis();
	}

	public static void onPause(Context context) {
		if (resumedAt > 0) {
			LogUtil.d("statistics session " + (System.currentTimeMillis() - resumedAt) + " ms, channel=" + channel);
			resumedAt = 0;
		}
	}

	public static void onKillProcess(Context context) {
		onPause(context);
		LogUtil.d("statistics onKillProcess channel=" + channel);
	}
}
