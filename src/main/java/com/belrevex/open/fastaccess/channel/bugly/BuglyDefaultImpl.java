package com.belrevex.open.fastaccess.channel.bugly;

import android.content.Context;

import com.belrevex.open.fastaccess.channel.util.LogUtil;

/**
 * Crash reporting for packages built without the Bugly SDK: a crash is logged with the app id,
 * channel tag and user id, handed to the SDK's crash handler and then to the handler that was
 * installed before.
 */
public class BuglyDefaultImpl {
	private static final BuglyDefaultImpl instance = new BuglyDefaultImpl();

	private volatile String userId;
	private volatile String appId;
	private volatile String channelTag;
	private volatile Thread.UncaughtExceptionHandler crashHandler;
	private boolean installed;

	public static BuglyDefaultImpl getInstance() {
		return instance;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The process-wide handler is installed once; later calls only replace the app id, tag and
	 * SDK handler that it uses.
	 */
	public synchronized void initCrashReport(Context context, String channelTag, String appId,
			Thread.UncaughtExceptionHandler crashHandler) {
		this.channelTag = channelTag;
		this.appId = appId;
		this.crashHandler = crashHandler;
		if (installed) {
			return;
		}
		installed = true;
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				LogUtil.e("crash appId=" + BuglyDefaultImpl.this.appId + ",tag=" + BuglyDefaultImpl.this.channelTag
						+ ",userId=" + userId + ",thread=" + t.getName(), e);
				try {
					BuglyDefaultImpl.this.crashHandler.uncaughtException(t, e);
				} finally {
					if (previous != null) {
						previous.uncaughtException(t, e);
					}
				}
			}
		});
	}
}
