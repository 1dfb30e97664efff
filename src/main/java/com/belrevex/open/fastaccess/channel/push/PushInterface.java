/*
 * Push contract: register the callback, clear local notifications, or add one, which answers a
 * long.
 */
package com.belrevex.open.fastaccess.channel.push;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.push.model.LocalMessage;

/**
 * 推送接口
 */
public interface PushInterface {
	void setPushCallback(PushCallbackInterface pushCallback);

	void clearLocalNotifications(Context context);

	long addLocalNotification(Context context, LocalMessage localMessage);
}
