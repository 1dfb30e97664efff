/*
 * Proxy for the standalone channel build. Initialization calls the channel implementation's
 * applicationInit directly, with no network check. The init overload is chosen by which callbacks
 * are set, and a login adapter may be installed. BI reporting is replaced by a toast.
 */
package com.belrevex.open.fastaccess.channel;

import android.content.Context;
import android.widget.Toast;

import com.belrevex.open.fastaccess.channel.bi.SendBICallback;

/**
 * 单机版渠道接口的代理
 */
class ChannelInterfaceProxySingle extends ChannelInterfaceProxy {

	ChannelInterfaceProxySingle(AbstractChannelInterfaceImpl channelInterfaceImpl) {
		super(channelInterfaceImpl);
	}

	@Override
	protected void checkNetworkAndInit(final Context context) {
		actualImpl.applicationInit(context);

		// With neither a login nor a pay callback set, only the single-argument init runs.
		if (actualImpl.loginCallback == null && actualImpl.payCallback == null) {
			return;
		}

		// A pay callback without login uses the three-argument init; otherwise the four-argument
		// init gets both callbacks, and the pay callback may still be null there.
		if (actualImpl.loginCallback == null) {
			actualImpl.applicationInit(context, actualImpl.initCallback, actualImpl.payCallback);
		} else {
			actualImpl.applicationInit(context, actualImpl.initCallback, actualImpl.loginCallback, actualImpl.payCallback);

			// Adapts the proxy-level login callback to the implementation's: a failure message
			// becomes a ReturnValue with code fail and the message as desc, and null is passed as
			// the second argument on success and failure alike.
			setLoginCallback(new com.belrevex.open.fastaccess.channel.callback.LoginCallback() {

				@Override
				public void onLoginSuccess(UserLoginResponse userLoginResponse) {
					actualImpl.loginCallback.onLoginSuccess(userLoginResponse, null);
				}

				@Override
				public void onLoginFailed(String message) {
					ReturnValue<String> returnValue = new ReturnValue<>();
					returnValue.setCode("fail");
					returnValue.setDesc(message);
					actualImpl.loginCallback.onLoginFailed(returnValue, null);
				}

				@Override
				public void onLogout(Object... params) {
					actualImpl.loginCallback.onLogout(params);
				}
			});
		}
	}

	@Override
	public void sendBIData(Context context, String eventID, String eventData, SendBICallback callback) {
		// Shows a short toast saying the standalone version cannot report BI instead of sending
		// eventID or eventData.
		Toast.makeText(context,"单机版本不能报送BI",Toast.LENGTH_SHORT).show();
	}
}
