/*
 * Bridges an Adobe AIR native extension to FastSdk on Android. The constructor registers this
 * context with the AIR activity wrapper for both activity results and lifecycle changes. Each
 * lifecycle state or result it then receives is passed, with the current activity, to the matching
 * FastSdk static method. getFunctions hands AIR a map from ActionScript-visible names to function
 * objects. dispose unregisters both listeners, so forwarding stops once AIR disposes the context.
 */
package com.belrevex.open.fastaccess.air;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;

import com.adobe.air.AndroidActivityWrapper;
import com.adobe.air.AndroidActivityWrapper.ActivityResultCallback;
import com.adobe.air.AndroidActivityWrapper.StateChangeCallback;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.belrevex.open.fastaccess.channel.FastSdk;

import java.util.HashMap;
import java.util.Map;

public class SDKContext extends FREContext implements StateChangeCallback, ActivityResultCallback {

	/**
	 * Set in the constructor and reset to null in dispose; the null value is how a later dispose
	 * knows the listeners are already gone.
	 */
	private AndroidActivityWrapper aaw;
	public static final String TAG = "fastaccess_Ane";

    /**
     * Keys under which getFunctions registers each function; ActionScript must call the extension
     * with exactly these strings.
     */
    public static final String FN_INIT = "init";

	public static final String FN_LOGIN = "login";

	public static final String FN_LOGOUT = "logout";

    public static final String FN_PAY = "pay";

    public static final String FN_LOG = "log";

    public static final String FN_EXIT = "exit";

    public static final String FN_SET_ROLE_DATA = "setExtRoleData";

    public static final String FN_GET_META = "getMetaDataConfig";

    public static final String FN_GET_CHANNEL_LABEL = "getChannelLable";

    public static final String FN_RELEASE = "release";

    public static final String FN_GET_SERVER_LIST = "getServerList";

    public static final String FN_SELECT_SERVER = "selectServer";

    public static final String FN_SEND_BI_DATA = "sendBIData";

    /**
     * Result code strings; note that FN_LOGOUT and LOGOUT share the value logout.
     */
    public static final String INIT_SUCCESS = "init_success";

    public static final String INIT_FAILURE = "init_fail";

	public static final String LOGIN_SUCCESS = "login_success";

	public static final String LOGIN_FAIL = "login_fail";

	public static final String LOGOUT = "logout";

	public static final String PAY_SUCCESS = "pay_success";

	public static final String PAY_FAIL = "pay_fail";

    public static final String EXIT_BY_GAME = "exit_by_game";

    public static final String EXIT_BY_CHANNEL = "exit_by_channel";

    public static final String GETSERVERLIST_SUCCESS = "getServerList_success";

    public static final String GETSERVERLIST_FAIL = "getServerList_fail";

    public static final String SELECTSERVER_SUCCESS = "selectServer_success";

    public static final String SELECTSERVER_FAIL = "selectServer_fail";

    public static final String SENDBI_RESULT = "sendBI_result";


	public SDKContext() {
		// Both listeners are added here and removed only in dispose, so every event AIR reports
		// between construction and dispose reaches this context.
		aaw = AndroidActivityWrapper.GetAndroidActivityWrapper();
		aaw.addActivityResultListener(this);
		aaw.addActivityStateChangeListner(this);
		Log.d(TAG, "HLSDKExtension****<<<<<>>>>>>>SDKContext");
	}

	@Override
	public void dispose() {
		Log.d(TAG, "HLSDKExtension****<<<<<>>>>>>>dispose2");
		// The null check plus the reset below make a repeated dispose call do nothing instead of
		// removing listeners from a cleared reference.
		if (aaw != null) {
			aaw.removeActivityResultListener(this);
			aaw.removeActivityStateChangeListner(this);
			aaw = null;
		}

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A fresh map and fresh function objects are built on every call; a name not put here
		// cannot be invoked from ActionScript.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
		functionMap.put(FN_INIT,new InitFunction());
		functionMap.put(FN_LOGIN, new LoginFunction());
		functionMap.put(FN_LOGOUT, new LogoutFunction());
		functionMap.put(FN_PAY, new PayFunction());
		functionMap.put(FN_LOG, new LogFunction());
		functionMap.put(FN_EXIT, new ExitFunction());
		functionMap.put(FN_SET_ROLE_DATA, new SetRoleDataFunction());
		functionMap.put(FN_GET_META, new GetMetaDataFunction());
		functionMap.put(FN_GET_CHANNEL_LABEL, new GetChannelLabelFunction());
		functionMap.put(FN_RELEASE, new ReleaseFunction());
        functionMap.put(FN_GET_SERVER_LIST, new GetServerListFunction());
        functionMap.put(FN_SELECT_SERVER, new SelectServerFunction());
        functionMap.put(FN_SEND_BI_DATA, new SendBIFunction());


		return functionMap;
	}

	@Override
	public void onActivityStateChanged(AndroidActivityWrapper.ActivityState state) {

		// The activity is looked up on each event rather than cached, so FastSdk always receives
		// the one the context reports at that moment.
		Activity activity = getActivity();

		Log.d(TAG, "onActivityStateChanged" + ",state=" + state + ",Activity=" + activity);
		switch (state) {
			case RESUMED:
				FastSdk.onResume(activity);
				Log.d(TAG, "HLSDKExtension****<<<<<RESUMED");
				break;
			case PAUSED:
				FastSdk.onPause(activity);
				Log.d(TAG, "HLSDKExtension****<<<<<PAUSED");
				break;
			case STOPPED:
				FastSdk.onStop(activity);
				Log.d(TAG, "HLSDKExtension****<<<<<STOPPED");
				break;
		
			case DESTROYED:
				FastSdk.onDestroy(activity);
				Log.d(TAG, "HLSDKExtension****<<<<<DESTROYED");
				break;
			case RESTARTED:
				FastSdk.onRestart(activity);
				Log.d(TAG, "HLSDKExtension****<<<<<RESTARTED");
				break;
			case STARTED:
				FastSdk.onStart(activity);
				Log.d(TAG, "HLSDKExtension****<<<<<STARTED");
				break;
		
			// Any state not listed above is ignored and not forwarded to FastSdk.
			default:
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// Configuration changes are only logged; FastSdk is not told about them.
		Log.d(TAG, "HLSDKExtension****<<<<<onConfigurationChanged");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d(TAG, "HLSDKExtension<<<<<onActivityResult:requestCode=" + requestCode + ",requestCode=" + resultCode + ",Intent=" + (intent == null ? "null" : intent.toString()));
		// Every result is forwarded with its request code unfiltered, whichever activity call
		// started it.
		FastSdk.onActivityResult(getActivity(), requestCode, resultCode, intent);
	}

}
