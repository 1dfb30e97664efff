package com.belrevex.open.fastaccess.channel;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.bi.BiInterface;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareCallback;
import com.belrevex.open.fastaccess.channel.callback.FacebookShareType;
import com.belrevex.open.fastaccess.channel.callback.ProductCallback;
import com.belrevex.open.fastaccess.channel.callback.ThirdPayCallback;
import com.belrevex.open.fastaccess.channel.push.PushInterface;
import com.belrevex.open.fastaccess.proxy.HandlerThreadRunner;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 方法接口。 可选的方法。渠道支持则sdk处理之，否则可以不管。 不支持的方法说明： 1、渠道有覆盖了该方法，但是自己实现之的方法。 2、原有的，标注为deprecated的方法
 * 
 */
interface ChannelInterfaceOptional {
	/**
	 * 按方法名执行方法
	 *
	 * @param methodName
	 * @return
	 */
	Object executeMethod(String methodName, Object arg0, Object arg1, Object arg2, Object arg3);

	/**
	 * 渠道是否支持客服的方法
	 * 
	 * @return
	 */
	boolean hasCustomerService();

	/**
	 * 渠道SDK是否提供账号管理功能
	 * 
	 * @return
	 */
	boolean hasAccountManage();

	/**
	 * 渠道SDK是否提供社区功能
	 *
	 * @return
	 */
	boolean hasCommunity();
	
	/**
	 * 调用渠道中提供的客服接口
	 *
	 * @param context
	 */
	void customerService(Context context);

	/**
	 * 获取渠道ID信息
	 *
	 * @return
	 */
	ChannelInfo getChannelInfo();

	/**
	 * 判断是否支持其他特殊功能
	 *
	 * @param functionCode
	 * @return true/false 是否支持，不支持则无须调用，否则执行相应功能
	 */
	boolean hasFunctionCode(int functionCode);

	/**
	 * 获取其他特殊功能的功能码
	 *
	 * @return Map<featureCode,featureName>
	 */
	Map<Integer, String> getSpecialFunctionCodes();

	/**
	 * 调用其他特殊功能。
	 *
	 * @param featureCode
	 *            — 功能码
	 * @param objs
	 *            — 传入该功能需要的参数集合，有时不需要传入参数，则可以传入null
	 */
	void invokeSpecialFunction(int featureCode, Object... objs);

	/**
	 * 获取服务器列表
	 *
	 * @param ctx
	 *            — 当前Activity对象
	 * @param bizId
	 *            — 业务id
	 * @return 输出ServerInfos对象
	 */
	@Deprecated
	ServerInfos getServerList(Context ctx, String bizId);

	/**
	 * 获取服务器列表,异步方法
	 *
	 * @param ctx
	 *            — 当前Activity对象
	 * @param bizId
	 *            — 业务id
	 * @param getServerListCallback
	 *            - 获取服务器列表回调，成功或者失败
	 */
	void getServerList(Context ctx, String bizId, GetServerListCallback getServerListCallback);

	/**
	 * 选择服务器
	 *
	 * @param ctx
	 * @param bizId
	 * @return 成功或失败
	 */
	@Deprecated
	boolean selectServer(Context ctx, String bizId);

	/**
	 * 选择服务器,异步方法
	 *
	 * @param ctx
	 * @param bizId
	 *            - 业务道具服务器id
	 * @param selectServerCallback
	 *            - 选择服务器回调，成功或失败
	 */
	void selectServer(Context ctx, String bizId, SelectServerCallback selectServerCallback);

	/**
	 * 设置服务器支付回调
	 * 
	 * @param serverPayListener
	 *            - 服务器支付回调监听器
	 */
	void setServerPayCallback(ServerPayCallback serverPayListener);

	/**
	 * 获取服务器支付回调
	 * 
	 * @return ServerPayCallback对象
	 */
	ServerPayCallback getServerPayCallback();

	/**
	 * 访问论坛
	 *
	 * @param activity
	 */
	void community(Context activity, Object obj);

	/**
	 * 访问个人中心
	 *
	 * @param activity
	 */
	void accountManage(Context activity, Object userInfo);

	/**
	 * 获取Push接口对象
	 *
	 * @param context
	 * @return
	 */
	PushInterface getPushInterface(Context context);

	/**
	 * 获取bi接口对象
	 *
	 * @param context
	 * @return
	 */
	BiInterface getBiInterface(Context context);

	/**
	 * Belongs to the optional set: a channel without this hook may leave it empty, as the
	 * interface note above allows.
	 */
	void applicationDestroy(Context context);

	void setGLRunner(HandlerThreadRunner runner);

	Context getCurrentContext();

	/**
	 * 扩展的一些接口
	 */
	void setBindPhoneCallback(BindPhoneCallback bindphone);// 设置绑定手机的回调函数
	
	/**
	 * The result comes back through ProductCallback, not as a return value, so it may arrive
	 * later.
	 */
	void getProductInfo(List<String> productIds, ProductCallback callback);// 获取产品列表

	/**
	 * The outcome is reported only through ThirdPayCallback.
	 */
	void supportShortterm(ThirdPayCallback callback);

	/**
	 * facebook分享功能
	 */
	void facebookShare(FacebookShareType shareType, String content, FacebookShareCallback callback);

	/**
	 * 获取游戏豆的余额
	 */
	int getBalance();

	/**
	 * 上报数据
	 */
	void reportData(String type, TreeMap<String, String> kv);

	/**
	 * Returns the config value for the given tag as a String. The Context is passed so the lookup
	 * can go through the given activity or application.
	 */
	String getMetaDataConfig(Context activity,String tag);

	String getSdkVersion();
}
