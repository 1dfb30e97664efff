/*
 * Eager singleton reached through getInstance. It has the three PushInterface methods, without
 * implementing that interface, plus two regist forms and lifecycle hooks. It keeps no state, so
 * the order of calls does not matter and a repeated call only repeats its log line.
 */
package com.belrevex.open.fastaccess.channel.push;

import android.content.Context;
import android.content.Intent;

import com.belrevex.open.fastaccess.channel.push.model.LocalMessage;
import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Void push implementation for packages built without the XG push SDK: every call is only logged,
 * and no local notification is ever scheduled (addLocalNotification answers -1).
 */
public class XGPushVoidImpl {
	private static final XGPushVoidImpl instance = new XGPushVoidImpl();

	public static XGPushVoidImpl getInstance() {
		return instance;
	}

	/**
	 * Only accessId and productId reach the log; accessKey, channelId and channel are not written
	 * out.
	 */
	public void regist(Context context, long accessId, String accessKey, int productId, int channelId,
			String channel) {
		LogUtil.d("XGPush not in this build: regist accessId=" + accessId + ",productId=" + productId);
	}

	/**
	 * In the token form, only uid is logged, so the token stays out of the log.
	 */
	public void regist(Context context, long accessId, String accessKey, int productId, int channelId,
			String channel, String token, Long uid) {
		LogUtil.d("XGPush not in this build: regist token for uid=" + uid);
	}

	public void setPushCallback(PushCallbackInterface pushCallback) {
		LogUtil.d("XGPush not in this build: setPushCallback");
	}

	public void clearLocalNotifications(Context context) {
		LogUtil.d("XGPush not in this build: clearLocalNotifications");
	}

	public long addLocalNotification(Context context, LocalMessage localMessage) {
		LogUtil.d("XGPush not in this build: addLocalNotification");
		return -1L;
	}

	public void onResume(Context context) {
		LogUtil.d("XGPush not in this build: onResume");
	}

	public void onPause(Context context) {
		LogUtil.d("XGPush not in this build: onPause");
	}

	public void onNewIntent(Context context, Intent intent) {
		LogUtil.d("XGPush not in this build: onNewIntent");
	}
}
