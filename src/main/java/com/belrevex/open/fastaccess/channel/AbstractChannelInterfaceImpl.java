/*
 * Base channel implementation that keeps the login session, checks a channel login against the
 * access server, reports game role data, fetches and selects game servers and records payment
 * callback info. getCurrentSingleton reads channel_config.json, sets up statistics and
 * AccessHttpService, builds the configured subclass by reflection and wraps it in a single or
 * union proxy; the constructor starts a background network-timing thread. After a channel login,
 * subclasses call validateSid, which fills the static userLoginResponse that setUserExtData, the
 * server-list calls and the callback-info builders then read. getServerList must run before
 * selectServer, because it fills the serverIds set that selectServer checks. Most interface
 * methods are empty defaults for subclasses to override.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.bugly.BuglyDefaultImpl;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ILoginResponse;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.customerservice.CustomerServiceVoidImpl;
import com.belrevex.open.fastaccess.channel.impl.fastaccess.FASTACCESSChannelInterfaceImpl;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.channel.statistics.StatisticsUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.HttpTask;
import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.Strings;
import com.belrevex.open.fastaccess.channel.util.UrlUtil;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;
import com.belrevex.sdk.common.Constants;
import com.belrevex.sdk.common.RStrings;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 渠道接口抽象类
 */
public abstract class AbstractChannelInterfaceImpl implements ChannelInterface {
	public static final String TAG = "fastaccess";
	@Deprecated
	protected LoginCallback loginCallback;
	/**
	 * Payment listener set by subclasses; complexServerPayCallback checks it for null before
	 * reporting success to it.
	 */
	protected PayCallback payCallback;
	protected InitCallback initCallback;
	/*
	 * 正在等登录渠道回调的阶段
	 */
	protected volatile int loginPhase = 0;
	/**
	 * Label of the latest phase passed to increaseLoginPhase, for example "realLogin" from
	 * sendInvokeChannelLogin.
	 */
	protected String classField;
	protected volatile boolean serverPayCallbackFlag = false;
	protected Handler commonHandler;

	/**
	 * Moves the login phase counter up by one and records "realLogin" as the current phase label.
	 */
	protected void sendInvokeChannelLogin() {
		increaseLoginPhase("realLogin");
	}

	/**
	 * Each call adds one to loginPhase and overwrites classField, so only the most recent label is
	 * kept.
	 */
	protected void increaseLoginPhase(String classField) {
		loginPhase++;
		this.classField = classField;
	}

	/**
	 * Reports phaseAction to EquipmentDataSender under the channel_callback action.
	 */
	protected void sendLoginCallbck(String phaseAction) {
		EquipmentDataSender.send(UserExtDataKeys.Action.channel_callback,
				phaseAction);
	}

	/**
	 * Set by the three-argument login; doValidateResponse calls it for a MAINTAINING code and
	 * shows defaultMaintenance instead when it is null.
	 */
	protected OnMaintenanceCallback onMaintenanceCalback;
	protected ServerPayCallback serverPayCallback;

	public void setServerPayCallback(ServerPayCallback serverPayCallback) {
		this.serverPayCallback = serverPayCallback;
	}

	private boolean useComplexServerPayCallback = false;

	/**
	 * Once switched on, getServerPayCallback hands out the wrapper from then on; no shown code
	 * switches it back.
	 */
	protected void useComplexServerPayCallback() {
		useComplexServerPayCallback = true;
	}

	/**
	 * In complex mode this returns the wrapper, which notifies both listeners; otherwise it
	 * returns the raw callback, which may be null.
	 */
	public ServerPayCallback getServerPayCallback() {
		if (useComplexServerPayCallback) {
			return complexServerPayCallback;
		} else {
			return serverPayCallback;
		}
	}

	/**
	 * Tells payCallback about success first, with an empty message, and catches its exceptions so
	 * that serverPayCallback is still reached with the original callbackInfo.
	 */
	private ServerPayCallback complexServerPayCallback = new ServerPayCallback() {
		@Override
		public void callback(String callbackInfo) {
			if (payCallback != null) {
				try {
					payCallback.onSuccess("");
				} catch (Exception e) {
					LogUtil.e("警告:payCallback.onSuccess调用失败", e);
				}
			}
			if (serverPayCallback != null) {
				serverPayCallback.callback(callbackInfo);
			}
		}
	};

	/**
	 * Set only by the selectServer methods, and only after the id passes the serverIds check;
	 * getCallBackInfo reads it through getServerId.
	 */
	private String serverId;

	public AbstractChannelInterfaceImpl(BuildPackageInfo buildPackageInfo) {
		super();
		// The build info goes into a static field, so every instance shares whatever the last
		// constructor stored; a null value skips the probe thread.
		AbstractChannelInterfaceImpl.buildPackageInfo = buildPackageInfo;
		if (buildPackageInfo == null) {
			return;
		}
		// The URL ends in "&" so the query parameters below can be appended directly.
		final String url = buildPackageInfo.getAccessOpenApiUrl()
				+ "/test/saveClientRealRequestTime.hl?os=android&";
		// The thread runs until the process ends. Each round times a GET to the probe endpoint and
		// sends the previous round's duration with the current uid, then sleeps for getSleepTime.
		new Thread("test Network") {

			public void run() {
				while (true) {
					try {
						long start = System.currentTimeMillis();
						HttpService httpService = new HttpService(60 * 1000,
								30 * 1000, 1);
						// Before login, uid stays 0 in the probe URL.
						Long uid = 0L;
						if (userLoginResponse != null) {
							uid = userLoginResponse.getUid();
						}
						String ret = AccessHttpService.doGet(httpService, url
								+ "useTime=" + nextRequestUseTime + "&uid="
								+ uid);
						// Success is a substring match on the raw body. On success the next round
						// reports the elapsed milliseconds, for example useTime=350 after a 350 ms
						// request; on any other reply it reports -100.
						if (ret != null && ret.contains("\"code\":\"SUCCESS\"")) {
							nextRequestUseTime = System.currentTimeMillis()
									- start;
						} else {
							nextRequestUseTime = -100;
						}
					} catch (Exception e) {
						Log.e(TAG, "test Network", e);
					} finally {
						try {
							// The sleep and the counter sit in finally, so a failed round waits
							// just as long and still moves the schedule forward.
							Thread.sleep(getSleepTime());
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						testTimes++;
					}
				}
			}

		}.start();
	}

	public void setUserExtData(final Context context,
			final Map<String, String> userExtData) {
		// The map is stored on the build info before any validation, so even calls rejected below
		// still replace the stored data.
		buildPackageInfo.setUserExtData(userExtData);
		LogUtil.d(TAG, "userExtData:" + JSON.toJSONString(userExtData));
		String action = userExtData.get("ACTION");
		if (context == null) {
			LogUtil.w("setUserExtData context is null");
			return;
		}
		// A missing ACTION stops here after storing; nothing is checked or sent.
		if (Strings.isNullOrEmpty(action)) {
			LogUtil.w("setUserExtData action is null");
			return;
		}

		// Actions outside the base list only show the dialog and go to EquipmentDataSender; they
		// skip field checks and the saveGameInfo request.
		if (UserExtDataKeys.BASE_ATION_LIST.contains(action) == false) {
			FASTACCESSChannelInterfaceImpl.showSetUserExtDataDialog(
					context, userExtData);
			EquipmentDataSender.send(userExtData);
		} else {
			// The checks fill missing keys in the caller's own map. Keys with no default become
			// "1" and show a toast; for example, a missing ROLE_ID becomes "1" with a toast, while
			// a missing PARTY_NAME quietly becomes its default with only a log warning.
			check(context, "ACTION", userExtData);
			check(context, "ROLE_ID", userExtData);
			check(context, "ROLE_NAME", userExtData);
			checkIsNumber(context, "ROLE_LEVEL", "1", userExtData);
			check(context, "ZONE_ID", null, userExtData);
			check(context, "ZONE_NAME", "1区", userExtData);
			checkIsNumber(context, "BALANCE", "0", userExtData);
			checkIsNumber(context, "VIP", "1", userExtData);
			check(context, "PARTY_NAME", "无帮派", userExtData);
			check(context, "APP_VERSION", "unknow", userExtData);
			check(context, "APP_RES_VERSION", "unknow", userExtData);
			// A non-empty ZONE_ID is cached as gameServerId, which getCallBackInfo and
			// saveCallbackInfo later embed; an empty one leaves the previous value.
			String _gameServerId = userExtData
					.get("ZONE_ID");
			if (!TextUtils.isEmpty(_gameServerId)) {
				gameServerId = _gameServerId;
			}
			final String url = buildPackageInfo.getAccessOpenApiUrl()
					+ "/login/saveGameInfo.hl?";
			new Thread("saveGameInfo") {

				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						// This reads userLoginResponse, so validateSid must have succeeded first.
						// If it is null, the exception lands in the catch below, and
						// setUserExtData0 is not called.
						UrlUtil.putAndUrlEncode(params, "uid", userLoginResponse
								.getUid() + "");
						UrlUtil.putAndUrlEncode(params, "productId",
								buildPackageInfo.getProductId() + "");
						UrlUtil.putAndUrlEncode(params, "channelId",
								buildPackageInfo.getChannelInfo().getId() + "");
						UrlUtil.putAndUrlEncode(params, "channel", buildPackageInfo
								.getChannelInfo().getChannel());
						UrlUtil.putAndUrlEncode(params, "channelUid",
								userLoginResponse.getChannelUid());
						UrlUtil.putAndUrlEncode(params, "accessToken",
								userLoginResponse.getAccessToken());

						UrlUtil.putAndUrlEncode(params, "action",
								userExtData.get("ACTION"));
						UrlUtil.putAndUrlEncode(params, "balance",
								userExtData.get("BALANCE"));
						UrlUtil.putAndUrlEncode(params, "roleId",
								userExtData.get("ROLE_ID"));
						UrlUtil.putAndUrlEncode(params, "roleName",
								userExtData.get("ROLE_NAME"));
						UrlUtil.putAndUrlEncode(params, "roleLv",
								userExtData.get("ROLE_LEVEL"));
						UrlUtil.putAndUrlEncode(params, "partyName",
								userExtData.get("PARTY_NAME"));
						UrlUtil.putAndUrlEncode(params, "vip",
								userExtData.get("VIP"));
						UrlUtil.putAndUrlEncode(params, "zoneId",
								userExtData.get("ZONE_ID"));
						UrlUtil.putAndUrlEncode(params, "zoneName",
								userExtData.get("ZONE_NAME"));
						UrlUtil.putAndUrlEncode(params, "appVersion",
								userExtData.get("APP_VERSION"));
						UrlUtil.putAndUrlEncode(params,
								"appResVersion",
								userExtData.get("APP_RES_VERSION"));

						// Joins the base URL with the encoded parameters, then passes the result
						// through UrlUtil.addUUID.
						String saveGameInfoUrl = UrlUtil
								.addUUID(UrlUtil.getCompleteUrl(url, params));

						// 完整url含accessToken，只记录基础地址
						LogUtil.d("saveGameInfo url=" + url);
						// A blocking GET is acceptable here because it runs on the worker thread,
						// not the UI thread.
						String ret = AccessHttpService.doGet(saveGameInfoUrl);
						LogUtil.d("saveGameInfo result=" + ret);
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								// The hook runs on the UI thread once the request returns without
								// throwing, whatever the server answered; the cast above requires
								// an Activity context.
								setUserExtData0(context, userExtData);
							}
						});

					} catch (Exception e) {
						Log.e(TAG, "saveGameInfo", e);
					}
				}

			}.start();

		}
	}

	/**
	 * Empty hook that subclasses override to pass the role data on to their channel SDK after the
	 * server save.
	 */
	protected void setUserExtData0(Context context,
			Map<String, String> userExtData) {
	};

	protected void checkIsNumber(Context context, String key, String def,
			Map<String, String> userExtData) {
		// The default is filled first, so a missing value becomes def (for example "1") and
		// passes; a present value that is not all digits only shows a toast and is still sent as
		// is.
		check(context, key, def, userExtData);
		String value = userExtData.get(key);
		if (!isNumeric(value)) {
			Toast.makeText(context,
					"setUserExtData[" + key + "]必须为数字,当前值为:" + value,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Scans from the last character back and fails on the first non-digit, so "42" passes and
	 * "-5", "3.0" and "" fail; Character.isDigit also accepts non-ASCII digits.
	 */
	public boolean isNumeric(String str) {
		if (Strings.isNullOrEmpty(str)) {
			return false;
		}
		int i = str.length();
		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private void check(Context context, String key,
			Map<String, String> userExtData) {
		// With a null default, a missing key is filled with "1" and a toast is shown.
		check(context, key, null, userExtData);
	}

	private void check(Context context, String key, String def,
			Map<String, String> userExtData) {
		// Only null counts as missing; an empty string is kept unchanged.
		if (userExtData.get(key) == null) {
			String msg = "setUserExtData[" + key + "]不能为空";
			if (def == null) {
				userExtData.put(key, "1");
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
			} else {
				Log.w(TAG, msg);
				userExtData.put(key, def);
			}

		}
	}

	@Deprecated
	protected ReturnValue<UserLoginResponse> validateSid(Context context) {
		try {
			// Blocking variant: a null context falls back to the context saved by
			// setCurrentContext. channelUid, sessionId and extendInfo go into the URL as they are,
			// and only nickName is URL-encoded.
			Context ctx = context == null ? getCurrentContext() : context;
			String url = buildPackageInfo.getLoginValidateUrl()
					+ String.format("&channelUid=%s&sessionId=%s&nickName=%s",
							getChannelUid(), getSessionId(), getNickName())
					+ getExtendInfo();
			// 完整url含sessionId，只记录基础地址
			LogUtil.d(TAG, "validateSid请求url:"
					+ buildPackageInfo.getLoginValidateUrl());
			return doValidateResponse(ctx, AccessHttpService.doGet(url), null);
		} catch (Exception e) {
			// Exceptions from building or sending the request become a SYSTEM_ERROR result instead
			// of propagating.
			LogUtil.e(TAG, "validateSid失败", e);
			ReturnValue<UserLoginResponse> returnValue = new ReturnValue<UserLoginResponse>();
			returnValue.setCode("SYSTEM_ERROR");
			returnValue.setGroup("SYSTEM_ERROR");
			returnValue.setDesc(e.getMessage());
			return returnValue;
		}
	}

	protected void validateSid(Context context, final ILoginResponse callback) {
		// Adapts to ILoginResponse: success passes on the parsed UserLoginResponse, and failure
		// passes only the description text.
		validateSid(context, new IResponse() {
			@Override
			public void callback(ReturnValue<UserLoginResponse> returnValue) {
				callback.success(returnValue.getValue());
			}

			@Override
			public void failed(ReturnValue<UserLoginResponse> returnValue) {
				callback.fail(returnValue.getDesc());
			}
		});
	}

	@Deprecated
	protected void validateSid(Context context, final IResponse response) {
		if (context == null) {
			context = getCurrentContext();
		}
		// The login_channel event is sent before the request, so it is recorded even if validation
		// later fails.
		EquipmentDataSender.send(UserExtDataKeys.Action.login_channel);
		String url = buildPackageInfo.getLoginValidateUrl()
				+ String.format("&channelUid=%s&sessionId=%s&nickName=%s",
						getChannelUid(), getSessionId(), getNickName())
				+ getExtendInfo();
		// 完整url含sessionId，只记录基础地址
		LogUtil.d(TAG, "validateSid请求url:"
				+ buildPackageInfo.getLoginValidateUrl());
		final Context finalContext = context;
		// Requires an Activity context; the request is retried up to three times through HttpTask.
		new HttpTask((Activity) context, new AsyncHttpResponse() {

			@Override
			public void getMsg(int stateFlag, String msg) {
				Log.d(TAG, "validateSid响应status=" + stateFlag);
				// stateFlag is only logged; the body goes to doValidateResponse whatever the
				// state, and a body that fails to parse ends in that method's SYSTEM_ERROR branch.
				doValidateResponse(finalContext, msg, response);
			}

		}).setUrl(url).setRetiesTimes(3).executeOnHttpTaskExecutor();
	}

	@SuppressWarnings("unchecked")
	private ReturnValue<UserLoginResponse> doValidateResponse(Context context,
			String msg, IResponse response) {
		try {
			LogUtil.d(TAG, "validateSid响应:" + msg);
			// The body is parsed twice. The first pass reads code and success, and the second
			// rereads "value" as UserLoginResponse, because the raw ReturnValue class carries no
			// element type.
			ReturnValue<UserLoginResponse> returnValue = JSON.parseObject(msg,
					ReturnValue.class);
			if (returnValue.isSuccess()) {
				// On success the static session is replaced; everything that later reads
				// userLoginResponse depends on this assignment.
				userLoginResponse = JSON.parseObject(msg).getObject("value",
						UserLoginResponse.class);
				returnValue.setValue(userLoginResponse);
				process3thPart(context);
			}
			String channel = buildPackageInfo.getChannelInfo().getChannel();
			// The code checks are independent if statements, so each matching code triggers its UI
			// action before the response callbacks run.
			if ("USER_VALIDATE_FAILED".equalsIgnoreCase(returnValue.getCode())) {
				Toast.makeText(context,
						channel + RStrings.get("Key_Validate_Fail"),
						Toast.LENGTH_LONG).show();
			}
			if ("BIND_TRIAL_PLAY_ACCOUNT_CONFLICT".equalsIgnoreCase(returnValue
					.getCode())) {
				bindSelect();
			}
			if ("REGISTER_CLOSE".equalsIgnoreCase(returnValue.getCode())) {
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage(returnValue.getDesc())
						.setPositiveButton("确定", null).show();
			}
			if ("MAINTAINING".equalsIgnoreCase(returnValue.getCode())) {
				String desc = returnValue.getDesc();
				if (onMaintenanceCalback != null) {
					onMaintenanceCalback.onMaintenance(desc);
				} else {
					defaultMaintenance(context, desc);
				}
			}
			// With no response listener, only the side effects above happen and the caller relies
			// on the return value.
			if (response != null) {
				if (returnValue.isSuccess()) {
					response.callback(returnValue);
					// Customer service is set up only after a successful login and only if the
					// init config enables it; the login callback has already run.
					if (this.openCustomerService()) {
						CustomerServiceVoidImpl.getInterface().init(context,
								this, buildPackageInfo, null);
					} else {
						LogUtil.d("customerService：产品上的客服功能关闭");
					}
				} else {
					response.failed(returnValue);
				}
			}
			return returnValue;
		} catch (Exception e) {
			LogUtil.e(TAG, "validateSid失败", e);
			ReturnValue<UserLoginResponse> returnValue = new ReturnValue<UserLoginResponse>();
			returnValue.setCode("SYSTEM_ERROR");
			returnValue.setGroup("SYSTEM_ERROR");
			returnValue.setDesc(e.getMessage());
			// Parse or UI failures are reported to the listener as SYSTEM_ERROR with the exception
			// message.
			if (response != null) {
				response.failed(returnValue);
			}
			return returnValue;
		}
	}

	/**
	 * Default maintenance notice; subclasses can override it or pass an OnMaintenanceCallback to
	 * login.
	 */
	protected void defaultMaintenance(Context context, String desc) {
		new AlertDialog.Builder(context).setTitle("公告").setMessage(desc)
				.setPositiveButton("确定", null).show();
	}

	private void process3thPart(Context context) {
		// Failure to tag the crash reporter with the uid is only logged, so login processing
		// continues.
		try {
			BuglyDefaultImpl.getInstance().setUserId(
					userLoginResponse.getUid() + "");
		} catch (Exception e) {
			Log.w(TAG, "BuglyUtil.setUserId failed," + e.getMessage());
		}
	}

	private String getChannelUid() {
		// These getters return "" for null so the validation URL never contains the text "null".
		return channelUid == null ? "" : channelUid;
	}

	private String getExtendInfo() {
		return extendInfo == null ? "" : extendInfo;
	}

	@SuppressWarnings("deprecation")
	private String getNickName() {
		if (nickName == null) {
			return "";
		}
		try {
			// UTF-8 encoding is tried first; the deprecated single-argument encoder is the
			// fallback.
			return URLEncoder.encode(nickName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return URLEncoder.encode(nickName);
		}
	}

	private String getSessionId() {
		return sessionId == null ? "" : sessionId;
	}

	private boolean init = false;

	/**
	 * Sets the flag that isInit reports; nothing in this class clears it.
	 */
	public void initSuccess() {
		init = true;
	}

	/**
	 * 当前游戏用户的渠道id
	 */
	protected String channelUid;
	/**
	 * 游戏用户的会话id
	 */
	protected String sessionId;

	/**
	 * 当前用户昵称
	 */
	protected String nickName;
	
	/**
	 * ZONE_ID cached by setUserExtData; getCallBackInfo turns an empty value into null.
	 */
	protected String gameServerId;


	protected String loginVaildateUrl;

	/**
	 * 额外的参数
	 */
	protected String extendInfo;

	protected static Map<String, String> parms = null;

	/**
	 * Raw init-config JSON that openCustomerService parses; it is not assigned in this class.
	 */
	protected static String initConfigResponse;

	/**
	 * Shared by all instances and by the static factory; most request builders read it without a
	 * null check.
	 */
	protected static BuildPackageInfo buildPackageInfo;

	private int testTimes = 0;
	/**
	 * Starts at -1, so the first probe round reports useTime=-1.
	 */
	private long nextRequestUseTime = -1;

	/**
	 * Gives the delay in milliseconds: 2000 before the first round finishes, 10000 after one
	 * round, then 600000 (ten minutes) from the second round on.
	 */
	private int getSleepTime() {
		if (testTimes <= 0) {
			return 2000;
		}
		if (testTimes <= 1) {
			return 10000;
		}
		return 60 * 10000;
	}

	/**
	 * Null until doValidateResponse sees a successful response; it is static, so every instance
	 * and proxy shares one session.
	 */
	public static UserLoginResponse userLoginResponse;

	@Override
	public final void login(final Context context, Object extra,
			OnMaintenanceCallback onMaintenanceCalback) {
		// Final, so subclasses override the two-argument login instead; the maintenance callback
		// is stored before delegating so validation can use it.
		this.onMaintenanceCalback = onMaintenanceCalback;
		this.login(context, extra);
	}

	@Override
	public void customerService(Context context) {
		if (this.openCustomerService()) {
			CustomerServiceVoidImpl.getInterface().open(context);
		} else {
			LogUtil.d("customerService：产品上的客服功能关闭");
		}
	}

	protected boolean openCustomerService() {
		try {
			// Expects the top-level JSON to carry a "value" field that is itself JSON with
			// customerService set to "true" (case ignored); any parse error, including a null
			// config, yields false.
			JSONObject initConfig = JSON.parseObject(initConfigResponse);
			JSONObject data = JSON.parseObject(initConfig.getString("value"));
			String customerService = data.getString("customerService");
			return "true".equalsIgnoreCase(customerService);
		} catch (Exception e) {
			return false;
		}
	}

	protected Context currentContext;

	protected ActivityManager manager = null;

	/**
	 * 设置Context，方便在exit时使用
	 * 
	 * @param context
	 */

	protected void setCurrentContext(Context context) {
		// Needs an Activity, because the context is also registered with ActivityManager, which is
		// fetched lazily on first use.
		this.currentContext = context;
		if (manager == null) {
			manager = ActivityManager.getActivityManager();
		}
		manager.putActivity((Activity) context);
	}

	@Override
	public void exit(Context context, Object customParams, ExitCallback exitCallback) {
		// Without an exitCallback nothing happens, not even manager.exit; with one, success is
		// reported before the activities are closed.
		if (exitCallback != null) {
			exitCallback.onExitSuccess("");
			if (manager != null) {
				manager.exit();
			}
		}
	}

	@Override
	public void exit() {
		if (manager != null) {
			manager.exit();
		}
	}

	@Override
	public void invokeSpecialFunction(int code, Object... objects) {
	}

	// 默认空实现的登录回调
	protected com.belrevex.open.fastaccess.channel.callback.LoginCallback loginCallback2 = new com.belrevex.open.fastaccess.channel.callback.LoginCallbackProxy(
			new com.belrevex.open.fastaccess.channel.callback.LoginCallback() {
				@Override
				public void onLoginFailed(String msg) {
				}

				@Override
				public void onLoginSuccess(UserLoginResponse response) {
				}

				@Override
				public void onLogout(Object... objects) {
				}
			});

	@Deprecated
	@Override
	public void switchAccount(final Context context) {
	};

	protected String getServerId() {
		// Null until a selectServer call has accepted an id.
		return serverId;
	}

	@Override
	public ServerInfos getServerList(Context context, String gameVersion) {
		// Blocking variant that assumes login has completed. It calls the server with the
		// session's token and ids and shows a toast, returning null, when the server reports
		// failure.
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", userLoginResponse.getAccessToken());
		params.put("uid", userLoginResponse.getUid() + "");
		params.put("channelUid", userLoginResponse.getChannelUid());
		params.put("channel", userLoginResponse.getChannel());
		params.put("productId", buildPackageInfo.getProductId() + "");
		params.put("version", gameVersion);
		String ret = AccessHttpService.doGet(
				buildPackageInfo.getAccessOpenApiUrl()
						+ "/server/getServerList.hl", params, null);
		Log.d(TAG, "ServerList: " + ret);

		ReturnValue<String> returnValue = JSON.parseObject(ret,
				ReturnValue.class);
		if (returnValue.isSuccess()) {
			@SuppressWarnings("unchecked")
			Map<String, Object> value = JSON.parseObject(ret).getObject(
					"value", Map.class);
			ServerInfos retServerInfos = new ServerInfos(
					(List<ServerInfo>) value.get("userServerList"),
					(List<ServerInfo>) value.get("serverList"));
			// Only ids from serverList, not userServerList, are kept, and the old set is cleared
			// first. An id known only from a previous fetch is therefore rejected by selectServer.
			serverIds.clear();
			for (ServerInfo serverInfo : retServerInfos.getServerList()) {
				serverIds.add(serverInfo.getServerId());
			}
			return retServerInfos;
		} else {
			Toast.makeText(context, returnValue.getDesc(), Toast.LENGTH_LONG)
					.show();
			return null;
		}
	}

	private Set<String> serverIds = new HashSet<String>();

	@Override
	public void getServerList(Context context, String gameVersion,
			final GetServerListCallback callback) {
		// Without a session the callback fails right away with "Fail" and no request is sent.
		if (userLoginResponse == null) {
			callback.onFail("Fail", "Please Login First!");
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", userLoginResponse.getAccessToken());
		params.put("uid", userLoginResponse.getUid() + "");
		params.put("channelUid", userLoginResponse.getChannelUid());
		params.put("channel", userLoginResponse.getChannel());
		params.put("productId", buildPackageInfo.getProductId() + "");
		params.put("version", gameVersion);
		new HttpTask((Activity) context, new AsyncHttpResponse() {

			@Override
			public void getMsg(int stateFlag, String msg) {
				// stateFlag 1 means a response arrived; any other value is reported as a network
				// problem with no parsing.
				if (stateFlag == 1) {
					Log.d(TAG, "ServerList: " + msg);

					ReturnValue<String> returnValue = JSON.parseObject(msg,
							ReturnValue.class);
					if (returnValue.isSuccess()) {
						@SuppressWarnings("unchecked")
						Map<String, Object> value = JSON.parseObject(msg)
								.getObject("value", Map.class);
						ServerInfos retServerInfos = new ServerInfos(
								(List<ServerInfo>) value.get("userServerList"),
								(List<ServerInfo>) value.get("serverList"));
						serverIds.clear();
						for (ServerInfo serverInfo : retServerInfos
								.getServerList()) {
							serverIds.add(serverInfo.getServerId());
						}
						callback.onSuccess(retServerInfos);
					} else {
						callback.onFail(returnValue.getCode(),
								returnValue.getDesc());
					}
				} else {
					callback.onFail("Network Problem", "网络异常！");
				}
			}

		}).setUrl(
				buildPackageInfo.getAccessOpenApiUrl()
						+ "/server/getServerList.hl").setParams(params)
				.executeOnHttpTaskExecutor();
	}

	@Override
	public boolean selectServer(Context context, final String serverId) {
		// Rejects ids missing from the latest server list; getServerList must have run first.
		if (!serverIds.contains(serverId)) {
			Toast.makeText(context, "服务器ID不对，请先获取服务器列表！", Toast.LENGTH_LONG)
					.show();
			return false;
		}
		// The selection is stored before the server confirms it, and the background request's
		// result is ignored, so true only means the request was started.
		this.serverId = serverId;

		new Thread() {

			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("accessToken", userLoginResponse.getAccessToken());
				params.put("uid", userLoginResponse.getUid() + "");
				params.put("channelUid", userLoginResponse.getChannelUid());
				params.put("channel", userLoginResponse.getChannel());
				params.put("productId", buildPackageInfo.getProductId() + "");
				params.put("serverId", serverId);
				AccessHttpService.doGet(buildPackageInfo.getAccessOpenApiUrl()
						+ "/server/selectServer.hl", params, null);
			}
		}.start();

		return true;
	}

	@Override
	public void selectServer(Context context, final String serverId,
			final SelectServerCallback callback) {
		if (!serverIds.contains(serverId)) {
			callback.onFail("serverId not exist", "服务器ID不对，请先获取服务器列表！");
			return;
		}
		// As in the blocking version, serverId is updated before the request, so getCallBackInfo
		// uses it even if the server then refuses the selection.
		this.serverId = serverId;
		Map<String, String> params = new HashMap<String, String>();
		params.put("accessToken", userLoginResponse.getAccessToken());
		params.put("uid", userLoginResponse.getUid() + "");
		params.put("channelUid", userLoginResponse.getChannelUid());
		params.put("channel", userLoginResponse.getChannel());
		params.put("productId", buildPackageInfo.getProductId() + "");
		params.put("serverId", serverId);
		new HttpTask((Activity) context, new AsyncHttpResponse() {

			@Override
			public void getMsg(int stateFlag, String msg) {
				if (stateFlag == 1) {
					Log.d(TAG, "selectServer: " + msg);

					ReturnValue<String> returnValue = JSON.parseObject(msg,
							ReturnValue.class);
					if (returnValue.isSuccess()) {
						callback.onSuccess();
					} else {
						callback.onFail(returnValue.getCode(),
								returnValue.getDesc());
					}
				} else {
					callback.onFail("Network Problem", "网络异常！");
				}
			}

		}).setUrl(
				buildPackageInfo.getAccessOpenApiUrl()
						+ "/server/selectServer.hl").setParams(params)
				.executeOnHttpTaskExecutor();
	}

	protected String getCallBackInfo(String callbackInfo) {
		return getCallBackInfo(null, null, callbackInfo);
	}

	protected String getCallBackInfo(String itemName, String callbackInfo) {
		return getCallBackInfo(itemName, null, callbackInfo);
	}

	protected String getCallBackInfo(Boolean test, String callbackInfo) {
		return getCallBackInfo(null, test, callbackInfo);
	}

	/**
	 * Joins nine pipe-separated fields: uid, channel id, itemName, serverId, test, gameServerId,
	 * two empty fields and callbackInfo. For example, uid 1001, channel 7, nothing else set and
	 * callbackInfo "abc" give "1001|7|null|null|null|null|||abc"; null values appear as the text
	 * "null".
	 */
	public String getCallBackInfo(String itemName, Boolean test,
			String callbackInfo) {
		Long uid = 0L;
		if (userLoginResponse != null) {
			uid = userLoginResponse.getUid();
		}
		// An empty gameServerId is stored back as null, so it prints as "null" here and in
		// saveCallbackInfo.
		if (gameServerId != null && gameServerId.length() == 0) {
			gameServerId = null;
		}
		return uid + "|" + buildPackageInfo.getChannelInfo().getId() + "|"
				+ itemName + "|" + getServerId() + "|" + test + "|"
				+ gameServerId + "|" + "|" + "|" + callbackInfo;
	}

	/**
	 * Returns "" when the key is absent or the package lookup fails; non-string meta-data values
	 * are converted with toString.
	 */
	public String getMetaDataConfig(Context context, String key) {
		String retStr = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			if (appInfo != null && appInfo.metaData != null) {
				Object value = appInfo.metaData.get(key);
				if (value != null) {
					retStr = value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return retStr;
	}

	public void saveCallbackInfo(final Context context, final String orderId,
			final PayParams payParams) {
		saveCallbackInfo(context, orderId, payParams, false);
	}

	@SuppressWarnings("deprecation")
	public void saveCallbackInfo(final Context context, final String orderId,
			final PayParams payParams, boolean test) {
		String _callbackInfo = payParams.getCallbackInfo();
		String extraParams = "";
		// A string that already contains "|||", as every getCallBackInfo result does, is treated
		// as wrapped and sent unchanged without the extra fields. Otherwise it is wrapped here
		// with itemName and test as null, while the test flag travels separately as a URL
		// parameter.
		if (_callbackInfo.contains("|||") == false) {
			_callbackInfo = getCallBackInfo(_callbackInfo);
			extraParams += "&channelId="
					+ buildPackageInfo.getChannelInfo().getId();
			Long uid = 0L;
			if (userLoginResponse != null) {
				uid = userLoginResponse.getUid();
			}
			extraParams += "&uid=" + uid;
			extraParams += "&gameServerId=" + gameServerId;
			extraParams += "&test=" + test;
		}
		final String callbackInfo = _callbackInfo;
		// itemName and clientNotifyUrl are encoded, while amount is appended raw; the notify URL
		// is added only when NOTIFY_URL_KEY is present.
		extraParams += "&itemName=" + URLEncoder.encode(payParams.getItemName());
		extraParams += "&amount=" + payParams.getAmount();
		String clientNotifyUrl = payParams
				.getExtendParam("NOTIFY_URL_KEY");
		if (!Strings.isNullOrEmpty(clientNotifyUrl)) {
			extraParams += "&clientNotifyUrl=" + URLEncoder.encode(clientNotifyUrl);
		}
		// callbackInfo, itemName and clientNotifyUrl are URL-encoded (UTF-8 on Android).
		final String url = buildPackageInfo.getChargeOpenApiUrl()
				+ "/saveCallbackInfo.hl?id=" + orderId + "&callbackInfo="
				+ URLEncoder.encode(callbackInfo) + extraParams;
		LogUtil.d("saveCallbackInfo:" + url);
		new HttpTask((Activity) context, new AsyncHttpResponse() {

			@Override
			public void getMsg(int status, String msg) {
				// Success requires status 1 and a body of exactly "ok"; both success hooks then
				// run, the deprecated one first. Any other result shows a toast and reports
				// failure to payCallback.
				if (1 == status && "ok".equals(msg)) {
					onSaveCallbackInfoSuccess(context, orderId,
							payParams.getItemName(), payParams.getAmount());
					onSaveCallbackInfoSuccess(context, orderId, payParams);
				} else {
					Toast.makeText(context, RStrings.get("Key_Netword_Error"), Toast.LENGTH_LONG)
							.show();
					payCallback.onFail(RStrings.get("Key_Netword_Error"));
				}
			}
		}).setUrl(url).executeOnHttpTaskExecutor();
	}

	@Deprecated
	public void saveCallbackInfo(final Context context, final String orderId,
			final String itemName, final Integer amount,
			final String callbackInfo) {
		saveCallbackInfo(context, orderId, itemName, amount, callbackInfo,
				false);
	}

	@Deprecated
	public void saveCallbackInfo(final Context context, final String orderId,
			final String itemName, final Integer amount,
			final String callbackInfo, boolean test) {
		// The deprecated overloads wrap their arguments in a PayParams and share the same request
		// path.
		saveCallbackInfo(context, orderId, new PayParams(itemName, amount,
				callbackInfo), test);
	}

	/**
	 * 存储回调数据成功后调用
	 * 
	 * @param context
	 * @param orderId
	 * @param itemName
	 * @param amount
	 */
	@Deprecated
	protected void onSaveCallbackInfoSuccess(Context context, String orderId,
			String itemName, Integer amount) {
	}

	/**
	 * 存储回调数据成功后调用
	 * 
	 * @param context
	 * @param orderId
	 * @param payParams
	 */
	protected void onSaveCallbackInfoSuccess(Context context, String orderId,
			PayParams payParams) {
	}

	@Override
	public Object executeMethod(String method, Object param1, Object param2,
			Object param3, Object param4) {
		return null;
	}

	@Override
	public void setLoginCallback(
			com.belrevex.open.fastaccess.channel.callback.LoginCallback callback) {

	}

	@Override
	public Map<Integer, String> getSpecialFunctionCodes() {
		// Returns a new empty map on each call, so hasFunctionCode is false for every code unless
		// a subclass overrides this.
		return new HashMap<Integer, String>();
	}

	@Override
	public boolean hasFunctionCode(int code) {
		return getSpecialFunctionCodes().keySet().contains(code);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Reacts only to the phone-state request code and checks only the first grant result; it
		// uses the context saved by setCurrentContext, which must be an Activity.
		if (requestCode == AccessHttpService.REQ_READ_PHONE_PERMISSION_CODE) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				AccessHttpService.setDeviceId((Activity) currentContext);
			} else {
				LogUtil.d("Read Phone Permission request was denied");
			}
		}
	}

	private static ChannelInterface singleton;

	@Override
	public void setBindPhoneCallback(BindPhoneCallback bindPhoneCallback) {
	}

	/**
	 * 读取channel_config.json并创建渠道实例
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static ChannelInterface getCurrentSingleton(
			Context context) {
		// Synchronized and static, so one proxy is built per process. If anything throws,
		// singleton stays null and the next call tries again.
		if (singleton == null) {
			try {
				String jsonText;
				try {
					InputStream inputStream = context.getAssets().open(
							"channel_config.json");
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream, "utf-8"));
					StringBuilder json = new StringBuilder();
					String line;
					// Lines are appended without their line breaks, which does not matter for
					// JSON.
					while ((line = reader.readLine()) != null) {
						json.append(line);
					}
					jsonText = json.toString();
					inputStream.close();
					reader.close();
				} catch (Exception e) {
					// Any read failure, including a missing asset, falls back to the built-in
					// default configuration.
					jsonText = Constants.defaultJsonConfig;
				}
				BuildPackageInfo buildPackageInfo = JSON.parseObject(
						jsonText, BuildPackageInfo.class);
				StatisticsUtil.setAppKey(buildPackageInfo.getStatisticParas());
				StatisticsUtil.setChannel(buildPackageInfo.getChannelInfo()
						.getChannel());
				StatisticsUtil.onCreate(context);
				// Statistics and the HTTP service are set up before the channel class is created,
				// so its constructor can already make requests.
				AccessHttpService.init(context, buildPackageInfo, 20000, 12000, 3);
				singleton = getCurrentSingleton(buildPackageInfo, context);

			} catch (Exception e) {
				Log.e(TAG, "初始化hoolai sdk失败,读取或者解析channel_config.json出错", e);
				throw new RuntimeException("getCurrentSingleton failed", e);
			}
		}
		return singleton;
	}

	/**
	 * The configured class must have a public constructor taking BuildPackageInfo and must extend
	 * this class, or the cast below fails. isSingle chooses which proxy wraps it.
	 */
	private static ChannelInterface getCurrentSingleton(
			BuildPackageInfo buildPackageInfo, Context context)
			throws Exception {
		Class<?> clazz = Class.forName(buildPackageInfo
				.getChannelInterfaceImplClassName());
		ChannelInterface channelImpl = (ChannelInterface) clazz.getConstructor(
				BuildPackageInfo.class).newInstance(buildPackageInfo);
		logChanelInfo(buildPackageInfo);
		if (buildPackageInfo.isSingle()) {
			return new ChannelInterfaceProxySingle(
					(AbstractChannelInterfaceImpl) channelImpl);
		} else {
			return new ChannelInterfaceProxyUnion(
					(AbstractChannelInterfaceImpl) channelImpl);
		}
	}

	private static void logChanelInfo(BuildPackageInfo buildPackageInfo) {
		ChannelInfo channelInfo = buildPackageInfo.getChannelInfo();
		LogUtil.d(TAG, "BuildPackageInfo buildPakcgeId:"
				+ buildPackageInfo.getBuildPackageId());
		LogUtil.d(TAG, "BuildPackageInfo channelId:" + channelInfo.getId());
		LogUtil.d(TAG, "BuildPackageInfo channel:" + channelInfo.getChannel());
		LogUtil.d(TAG,
				"BuildPackageInfo productId:" + channelInfo.getProductId());
		LogUtil.d(TAG, "BuildPackageInfo package:"
				+ channelInfo.getPackageName());
		LogUtil.d(TAG, "BuildPackageInfo name:" + channelInfo.getChannelName());
		LogUtil.d(TAG, "BuildPackageInfo developerUid:"
				+ buildPackageInfo.getDeveloperUid());
		LogUtil.d(TAG, "BuildPackageInfo version:"
				+ buildPackageInfo.getVersion());
		// The channel extendInfo is logged key by key when it parses as a JSON object; a null
		// parse result ends the logging.
		JSONObject jsonObject = JSON.parseObject(channelInfo.getExtendInfo());
		if (jsonObject == null) {
			return;
		}
		for (String key : jsonObject.keySet()) {
			LogUtil.d(TAG, "BuildPackageInfo " + key + ":"
					+ jsonObject.getString(key));
		}
	}

	public ChannelInfo getChannelInfo() {
		return buildPackageInfo.getChannelInfo();
	}
	
	public boolean isInit() {
		return init;
	}
	
	/**
	 * Final, so it always returns the context stored by setCurrentContext, which may be null
	 * before that call.
	 */
	public final Context getCurrentContext() {
		return currentContext;
	}

	@Override
	public void accountManage(Context context, Object extra) {
	}

	@Override
	public void applicationDestroy(Context context) {
	}

	@Override
	public void applicationInit(Context context) {
	}

	@Override
	@Deprecated
	public void applicationInit(Context context, InitCallback initCallback,
			LoginCallback loginCallback, PayCallback payCallback) {
	}

	@Override
	@Deprecated
	public void applicationInit(Context context, InitCallback initCallback,
			PayCallback payCallback) {
	}

	/**
	 * Hook that doValidateResponse calls on a BIND_TRIAL_PLAY_ACCOUNT_CONFLICT code.
	 */
	protected void bindSelect() {
	}

	@Override
	public void community(Context context, Object extra) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}

	@Override
	public void facebookShare(FacebookShareType type, String content,
			FacebookShareCallback callback) {
	}

	@Override
	public int getBalance() {
		return 0;
	}

	@Override
	public BiInterface getBiInterface(Context context) {
		return null;
	}

	@Override
	public void getProductInfo(List<String> productIds, ProductCallback callback) {
	}

	@Override
	public PushInterface getPushInterface(Context context) {
		return null;
	}

	@Override
	public String getSdkVersion() {
		return "v2.7";
	}

	@Override
	public boolean hasAccountManage() {
		return false;
	}

	@Override
	public boolean hasCommunity() {
		return false;
	}

	@Override
	public boolean hasCustomerService() {
		return false;
	}

	/**
	 * The final three-argument login delegates here, so subclasses put their channel login in this
	 * method.
	 */
	@Override
	public void login(Context context, Object extra) {
	}

	@Override
	public void logout(Context context, Object extra) {
	}

	@Override
	public void onActivityResult(Context context, int requestCode,
			int resultCode, Intent data) {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onConfigurationChanged(Context context,
			Configuration newConfig) {
	}

	@Override
	public void onCreate(Context context) {
	}

	/**
	 * Final and empty, so the InitCallback passed here is never used; subclasses initialise in
	 * onCreate(Context).
	 */
	@Override
	public final void onCreate(Context context, InitCallback initCallback) {
	}

	@Override
	public void onDestroy(Context context) {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onPause(Context context) {
	}

	@Override
	public void onRestart(Context context) {
	}

	@Override
	public void onResume(Context context) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart(Context context) {
	}

	@Override
	public void onStop(Context context) {
	}

	@Override
	public void pay(Context context, PayParams payParams, PayCallback payCallback) {
	}

	@Override
	@Deprecated
	public void pay(Context context, String itemName, Integer amount,
			String callbackInfo) {
	}

	@Override
	@Deprecated
	public void pay(Context context, String orderId, String itemName,
			Integer amount, String callbackInfo) {
	}

	@Override
	public void reportData(String event, TreeMap<String, String> data) {
	}

	@Override
	public void setGLRunner(HandlerThreadRunner runner) {
	}

	@Override
	public void supportShortterm(ThirdPayCallback callback) {
	}
}
