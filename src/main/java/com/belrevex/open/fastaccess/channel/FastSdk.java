/*
 * Keeps one static channelInterface and routes every call to it. Methods that take an Activity go
 * through get, which calls init and so refreshes the field before delegating. The other methods
 * read the field as it stands. Lifecycle methods pass the Activity's callbacks on the same way,
 * and their order is up to the channel interface.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * SDK 入口: 静态门面, 所有调用转给 AbstractChannelInterfaceImpl.getCurrentSingleton 给出的渠道代理。
 * 带 Activity 的调用会先取得(首次时创建)该代理; 其余调用要求之前已有带 Activity 的调用。
 */
public class FastSdk {

	/**
	 * Set only by init, and null until the first call that passes an Activity. Methods that read
	 * it directly throw NullPointerException before then.
	 */
	private static ChannelInterface channelInterface;

	/**
	 * Reads the channel config and creates the channel proxy on the first call; later calls reuse
	 * it.
	 */
	public static void init(Activity activity) {
		// The field is reassigned on every call, not only the first, with whatever
		// getCurrentSingleton returns for this activity.
		channelInterface = AbstractChannelInterfaceImpl.getCurrentSingleton(activity);
	}

	/**
	 * Every Activity-taking method of the facade goes through here, so any of them initialises the
	 * proxy and onCreate need not come first.
	 */
	private static ChannelInterface get(Activity activity) {
		init(activity);
		return channelInterface;
	}

	/**
	 * Returns null if no Activity-taking call has run yet.
	 */
	public static ChannelInterface getChannelInterface() {
		return channelInterface;
	}

	public static ChannelInfo getChannelInfo() {
		return channelInterface.getChannelInfo();
	}

	public static String getSdkVersion() {
		return channelInterface.getSdkVersion();
	}

	public static void onCreate(Activity activity) {
		get(activity).onCreate(activity);
	}

	public static void onCreate(Activity activity, InitCallback initCallback) {
		get(activity).onCreate(activity, initCallback);
	}

	/**
	 * The deprecation warning is suppressed because this form takes the deprecated LoginCallback
	 * of this package.
	 */
	@SuppressWarnings("deprecation")
	public static void applicationInit(Activity activity, InitCallback initCallback, LoginCallback loginCallback,
			PayCallback payCallback) {
		get(activity).applicationInit(activity, initCallback, loginCallback, payCallback);
	}

	/**
	 * Takes the LoginCallback from the callback package, not the deprecated one. It reads the
	 * field directly, so an Activity-taking call must come first.
	 */
	public static void setLoginCallback(com.belrevex.open.fastaccess.channel.callback.LoginCallback loginCallback) {
		channelInterface.setLoginCallback(loginCallback);
	}

	public static void login(Activity activity, Object customParams) {
		get(activity).login(activity, customParams);
	}

	public static void login(Activity activity, Object customParams, OnMaintenanceCallback onMaintenanceCallback) {
		get(activity).login(activity, customParams, onMaintenanceCallback);
	}

	public static void logout(Activity activity, Object customParams) {
		get(activity).logout(activity, customParams);
	}

	public static void pay(Activity activity, PayParams payParams, PayCallback payCallback) {
		get(activity).pay(activity, payParams, payCallback);
	}

	/**
	 * Older pay form with the three values passed separately. PayParams(itemName, amount,
	 * callbackInfo) holds the same three for the other overload.
	 */
	@SuppressWarnings("deprecation")
	public static void pay(Activity activity, String itemName, Integer amount, String callbackInfo) {
		get(activity).pay(activity, itemName, amount, callbackInfo);
	}

	public static void exit(Activity activity, Object customParams, ExitCallback exitCallback) {
		get(activity).exit(activity, customParams, exitCallback);
	}

	public static void setUserExtData(Activity activity, Map<String, String> userExtData) {
		get(activity).setUserExtData(activity, userExtData);
	}

	public static void getServerList(Activity activity, String gameVersion, GetServerListCallback callback) {
		get(activity).getServerList(activity, gameVersion, callback);
	}

	public static void selectServer(Activity activity, String serverId, SelectServerCallback callback) {
		get(activity).selectServer(activity, serverId, callback);
	}

	/**
	 * Returns whatever the channel gives for this activity; the facade does not cache it.
	 */
	public static BiInterface getBiInterface(Activity activity) {
		return get(activity).getBiInterface(activity);
	}

	public static String getMetaDataConfig(Activity activity, String key) {
		return get(activity).getMetaDataConfig(activity, key);
	}

	/**
	 * From here to supportShortterm, no call takes an Activity, so each one depends on an earlier
	 * Activity-taking call.
	 */
	public static Map<Integer, String> getSpecialFunctionCodes() {
		return channelInterface.getSpecialFunctionCodes();
	}

	public static boolean hasFunctionCode(int functionCode) {
		return channelInterface.hasFunctionCode(functionCode);
	}

	/**
	 * params is passed on as the varargs array. With no extra arguments, the channel receives an
	 * empty array, not null.
	 */
	public static void invokeSpecialFunction(int functionCode, Object... params) {
		channelInterface.invokeSpecialFunction(functionCode, params);
	}

	public static void getProductInfo(List<String> productIds, ProductCallback callback) {
		channelInterface.getProductInfo(productIds, callback);
	}

	public static void reportData(String event, TreeMap<String, String> data) {
		channelInterface.reportData(event, data);
	}

	public static void facebookShare(FacebookShareType type, String content, FacebookShareCallback callback) {
		channelInterface.facebookShare(type, content, callback);
	}

	public static void supportShortterm(ThirdPayCallback callback) {
		channelInterface.supportShortterm(callback);
	}

	/* ---------------------------- Activity 生命周期 ---------------------------- */

	public static void onStart(Activity activity) {
		get(activity).onStart(activity);
	}

	public static void onRestart(Activity activity) {
		get(activity).onRestart(activity);
	}

	public static void onResume(Activity activity) {
		get(activity).onResume(activity);
	}

	public static void onPause(Activity activity) {
		get(activity).onPause(activity);
	}

	public static void onStop(Activity activity) {
		get(activity).onStop(activity);
	}

	public static void onDestroy(Activity activity) {
		get(activity).onDestroy(activity);
	}

	public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
		get(activity).onConfigurationChanged(activity, newConfig);
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		get(activity).onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * onNewIntent, onSaveInstanceState and onBackPressed have no Activity to initialise with, so
	 * they need an earlier lifecycle call such as onCreate.
	 */
	public static void onNewIntent(Intent intent) {
		channelInterface.onNewIntent(intent);
	}

	public static void onSaveInstanceState(Bundle outState) {
		channelInterface.onSaveInstanceState(outState);
	}

	public static void onBackPressed() {
		channelInterface.onBackPressed();
	}
}
