/*
 * The contract each channel implements: initialization, login and logout, pay, exit, role data,
 * and the host activity's callbacks. The lifecycle methods take the same arguments as the Activity
 * callbacks of the same names, most with a Context added. Deprecated overloads of applicationInit,
 * switchAccount and pay are kept next to the current ones.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Map;

/**
 * 渠道接口: 初始化、登录、支付、退出、角色数据和 Activity 生命周期。可选的方法见 ChannelInterfaceOptional
 */
public interface ChannelInterface extends ChannelInterfaceOptional {

	void applicationInit(Context context);

	@Deprecated
	void applicationInit(Context context, InitCallback initCallback, LoginCallback loginCallback, PayCallback payCallback);

	@Deprecated
	void applicationInit(Context context, InitCallback initCallback, PayCallback payCallback);

	void onCreate(Context context);

	void onCreate(Context context, InitCallback initCallback);

	/**
	 * Named in full because an unqualified LoginCallback in this package means another type.
	 */
	void setLoginCallback(com.belrevex.open.fastaccess.channel.callback.LoginCallback loginCallback);

	void login(Context context, Object customParams);

	/**
	 * Same as login with two arguments, plus a callback for maintenance.
	 */
	void login(Context context, Object customParams, OnMaintenanceCallback onMaintenanceCallback);

	void logout(Context context, Object customParams);

	@Deprecated
	void switchAccount(Context context);

	/**
	 * The current pay path: parameters in one PayParams object and the result through payCallback,
	 * unlike the deprecated overloads below.
	 */
	void pay(Context context, PayParams payParams, PayCallback payCallback);

	@Deprecated
	void pay(Context context, String itemName, Integer amount, String callbackInfo);

	@Deprecated
	void pay(Context context, String serverId, String itemName, Integer amount, String callbackInfo);

	void exit(Context context, Object customParams, ExitCallback exitCallback);

	/**
	 * Overload with no arguments, next to the one that takes a context, parameters and a callback.
	 */
	void exit();

	void setUserExtData(Context context, Map<String, String> userExtData);

	void onStart(Context context);

	void onRestart(Context context);

	void onResume(Context context);

	void onPause(Context context);

	void onStop(Context context);

	void onDestroy(Context context);

	void onNewIntent(Intent intent);

	void onSaveInstanceState(Bundle outState);

	void onConfigurationChanged(Context context, Configuration newConfig);

	void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onBackPressed();

	/**
	 * Returns a boolean like Activity's dispatch methods, where true means the event was handled.
	 */
	boolean dispatchKeyEvent(KeyEvent event);

	boolean dispatchTouchEvent(MotionEvent event);
}
