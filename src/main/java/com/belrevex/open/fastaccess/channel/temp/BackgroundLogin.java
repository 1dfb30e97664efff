package com.belrevex.open.fastaccess.channel.temp;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.OnMaintenanceCallback;

/**
 * A login requested while the game was in the background, kept until the next onResume runs it.
 */
public class BackgroundLogin {
	private boolean backgroundLogin;
	private Context context;
	private Object param;
	private OnMaintenanceCallback onMaintenanceCallback;

	public boolean isBackgroundLogin() {
		return backgroundLogin;
	}

	public void setBackgroundLogin(boolean backgroundLogin) {
		this.backgroundLogin = backgroundLogin;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Object getParam() {
		return param;
	}

	public void setParam(Object param) {
		this.param = param;
	}

	public OnMaintenanceCallback getOnMaintenanceCallback() {
		return onMaintenanceCallback;
	}

	public void setOnMaintenanceCallback(OnMaintenanceCallback onMaintenanceCallback) {
		this.onMaintenanceCallback = onMaintenanceCallback;
	}

	/**
	 * Forgets the kept login, so it runs only once.
	 */
	public void reset() {
		backgroundLogin = false;
		context = null;
		param = null;
		onMaintenanceCallback = null;
	}
}
