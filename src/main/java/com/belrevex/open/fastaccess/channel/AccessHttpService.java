/*
 * Holds one process-wide set of device, app and channel headers and sends every HTTP request
 * through shared synchronous and asynchronous services. init must run first: it builds both
 * services and fills the shared headers map. Each doGet, doPost and doAsynncGet then passes that
 * map, or a caller map merged with it, through mergeHeader before handing it to HttpService or
 * AsyncHttpService. setDeviceId can later replace udid or imei entries that still hold the
 * default.
 */
package com.belrevex.open.fastaccess.channel;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belrevex.open.fastaccess.channel.util.APNUtil;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpResponse;
import com.belrevex.open.fastaccess.channel.util.AsyncHttpService;
import com.belrevex.open.fastaccess.channel.util.Loadding;
import com.belrevex.open.fastaccess.channel.util.SysUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.OpenUDID.OpenUDID_manager;

public class AccessHttpService {
	
	/**
	 * Both services stay null until init runs, so any request method called before it throws
	 * NullPointerException.
	 */
	private static HttpService httpService;
	private static AsyncHttpService asyncHttpService;
	/**
	 * Shared by all requests; getHeaders returns this same map, so changes made through it reach
	 * every later request.
	 */
	private static Map<String, String> headers = new HashMap<String, String>();
	private static final String DEFAULT_DEVICE_ID = "unknow";
	
	static final int REQ_READ_PHONE_PERMISSION_CODE=1118;
	
	private static Boolean isInit = false;
	
	public static synchronized void init(Context ctx,BuildPackageInfo buildPackageInfo, int connectTimeoutMillis,
			int readTimeoutMillis,int writeTimeoutMillis) {
		
		if(isInit) {//已经初始化过
			return;
		}
		// The flag is set before the work below, so if anything in the try fails, later calls
		// still return early and the headers stay as far as they got.
		isInit = true;
		try {
			TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			httpService = new HttpService(connectTimeoutMillis,readTimeoutMillis,writeTimeoutMillis);
			asyncHttpService = new AsyncHttpService(connectTimeoutMillis,readTimeoutMillis,writeTimeoutMillis);
			OpenUDID_manager.sync(ctx);
			String udid = OpenUDID_manager.isInitialized()?OpenUDID_manager.getOpenUDID():null;

			// Identifier fallback order: OpenUDID when it initialized, else the platform
			// ANDROID_ID, else the telephony device id, which itself falls back to "unknow".
			if (udid == null) {
				udid = Secure.getString(ctx.getContentResolver(), Secure.ANDROID_ID);
				if(udid == null) {
					udid = getDeviceId0(ctx);
				}
			}
			
			
			headers.put("clientVersion", getVersionName(ctx)+"");
			headers.put("udid", udid);
			headers.put("imei", getDeviceId0(ctx));
			headers.put("channel", buildPackageInfo.getChannelInfo().getChannel());
			headers.put("developerUid", buildPackageInfo.getDeveloperUid()+"");
			headers.put("productId", buildPackageInfo.getProductId()+"");
			headers.put("channelId", buildPackageInfo.getChannelInfo().getId()+"");
			headers.put("os", "android");
			headers.put("osVersion", Build.VERSION.SDK_INT+"");
			headers.put("model", Build.MODEL);
			headers.put("version", buildPackageInfo.getVersion()+"");
			headers.put("packageId", buildPackageInfo.getBuildPackageId()+"");
			// The operator name is percent-encoded as UTF-8 so that a non-ASCII name fits in a
			// header value.
			headers.put("operator", URLEncoder.encode(tm.getNetworkOperatorName(),"UTF-8"));
			// A fresh random id is made here; since init runs once, it stays the same for the rest
			// of the process.
			headers.put("runtimeId", UUID.randomUUID().toString());
			headers.put("Accept-Language", Locale.getDefault().getLanguage());
			// This step has its own try, so a failure here only drops networkType and the extra
			// header is still set.
			try {
				headers.put("networkType", APNUtil.getNetworkType(ctx));
			} catch (Exception e) {
				Log.w("fastaccess", "APNUtil.getNetworkType失败,"+e.getMessage());
			}
			headers.put("extra",getExtra(ctx));
			
		} catch (Exception e) {
			Log.e("fastaccess", "AccessHttpService初始化失败", e);
		}
		
	}
	
	/**
	 * Any exception from getDeviceId yields "unknow"; a null returned by getDeviceId is passed
	 * through unchanged.
	 */
	private static String getDeviceId0(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            return tm.getDeviceId();
        } catch (Exception e) {
        }

        return DEFAULT_DEVICE_ID;
	}
	
	/**
	 * Re-reads the device id and writes it only into udid or imei entries still equal to "unknow";
	 * entries holding another value are left alone.
	 */
	static void setDeviceId(Activity activity) {
		String deviceId = getDeviceId0(activity);
		
		if(DEFAULT_DEVICE_ID.equals(getUDID())) {
			headers.put("udid", deviceId);
		}
		
		if(DEFAULT_DEVICE_ID.equals(getIMEI())) {
			headers.put("imei",deviceId);
		}
		
	}
	
	/**
	 * Builds text such as phone_ratio:R,phone_mem:M,phone_cpu:C,phone_maxdisk:D, using only the
	 * first memory figure and SD card index 0.
	 */
	private static String getExtra(Context context) {
		StringBuilder sb = new StringBuilder();
		sb.append("phone_ratio:").append(SysUtil.getRatio(context)).append(",");
		sb.append("phone_mem:").append(SysUtil.getMemoryInfo(context)[0]).append(",");
		sb.append("phone_cpu:").append(SysUtil.getCpuInfo()).append(",");
		sb.append("phone_maxdisk:").append(SysUtil.getSDCardMemory(context,0));
		return sb.toString();
	}
	
	/**
	 * Returns versionName, or "unknow" if the package cannot be found.
	 */
	public static String getVersionName(Context context) {  
	    try {
	        PackageManager manager = context.getPackageManager();  
	        PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);  

	        return info.versionName; 
	    } catch (PackageManager.NameNotFoundException e) {
	    }
	    return DEFAULT_DEVICE_ID;
	   
	}  
	

	
	public static String getUDID() {
		return headers.get("udid");	
	}

	public static String getIMEI() {
		return headers.get("imei");
	}
	public static Map<String,String> getHeaders() {
		return headers;
	}
	
	public static String doGet(String url){
		return httpService.doGet(url,mergeHeader(headers));
	}
	
	/**
	 * Same as doGet(url) but runs on a caller-supplied service, for example one with other
	 * timeouts; the shared headers still apply.
	 */
	public static String doGet(HttpService httpService, String url){
		return httpService.doGet(url,mergeHeader(headers));
	}
	
	public static void doAsynncGet(String url,Loadding loadding, AsyncHttpResponse asyncHttpResponse){
		asyncHttpService.doGet(url,null,mergeHeader(headers),loadding,asyncHttpResponse);
	}
	
	public static void doAsynncGet(String url,Map<String, String> params,Loadding loadding, AsyncHttpResponse asyncHttpResponse) {
		// Joins params as key=value pairs with &, in the map's iteration order and without
		// URL-encoding; {a=1, b=2} gives a=1&b=2. A null params map throws.
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() != 0) {
                query.append("&");
            }
            query.append(entry.getKey()).append("=").append(entry.getValue());
        }
		asyncHttpService.doGet(url,query.toString(),mergeHeader(headers),loadding,asyncHttpResponse);
	}
	
	public static String doGet(String url, Map<String, String> params){
		return httpService.doGet(url, params, mergeHeader(headers));
	}
	
	
	public static String doGet(String url, Map<String, String> params,Map<String, String> headers){
		// The caller's headers are merged first, so any key also present in the shared map takes
		// the shared value.
		return httpService.doGet(url,params,mergeHeader(merge(headers)));
	}
	
	/**
	 * Copies the shared headers into the caller's own map and returns it, so that map is modified.
	 * On a clash the shared value wins because putAll runs last. A null argument yields a fresh
	 * copy of the shared headers.
	 */
	private static Map<String, String> merge(Map<String, String> callerHeaders) {
		if(callerHeaders == null) {
			callerHeaders = new HashMap<String, String>();
		}
        callerHeaders.putAll(headers);
        return callerHeaders;
    }
	
	public static String doPost(String url,String params, Map<String, String> header){
		return httpService.doPost(url,params,mergeHeader(merge(header)));
	}
	
	public static String doPost(String url, Map<String, String> params,Map<String, String> header){
		return httpService.doPost(url,params,mergeHeader(merge(header)));
	}
	

	public static String doPost(String url,String params){
		return httpService.doPost(url,params,mergeHeader(headers));
	}
	
	public static String doPost(String url, Map<String, String> params){
		return httpService.doPost(url,params,mergeHeader(headers));
	}

	/**
	 * Client-server clock offset in milliseconds; clientTime is only sent while this is positive.
	 */
	private static long differTime; 
	
	/**
	 * Adds clientTime into the given map itself, which for most overloads is the shared headers
	 * map, so the entry stays for later requests until overwritten. Example: now 10000 and
	 * differTime 300 give clientTime 9700.
	 */
	private static Map<String, String> mergeHeader(Map<String, String> headers) {
		
		if(headers==null) {
			headers = new HashMap<String, String>();
		} 
		
		
		if (differTime > 0) {// 计算通知服务器时间差
			headers.put("clientTime",
					(System.currentTimeMillis() - differTime) + "");
		}
		
		return headers;
	}
	
	
}
