/*
 * Decides how a web view handles each navigation and reports its page events to brand-safety
 * hooks. Each navigation request is first checked for network connectivity and URL validity, and
 * the error dialog is shown if either check fails. URLs on the SDK's own host or redirect domains
 * load in place; other URLs go to an external app when redirects are allowed, and javascript: URLs
 * are otherwise evaluated directly. Each overridden callback reports to the hooks and then calls
 * its matching handle method, which does the work.
 */
package com.tapjoy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.creatives.CreativeInfoManager;
import com.safedk.android.utils.Logger;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Internal class for capturing events in a WebView. If the URL is within
 * Tapjoy's URL domain, then the event is ignored, otherwise, if redirects are
 * allowed, the event is sent to an external application (such as the browser)
 * for handling.
 */
public final class TapjoyWebViewClient extends WebViewClient {

	/**
	 * Owning activity; it supplies the connectivity service and the error dialog used on every
	 * failure path.
	 */
	public final TJWebViewActivity activity;

	/**
	 * Creates a new instance of TapjoyWebViewClient.
	 * 
	 * @param activity
	 *            the current TJWebViewActivity
	 */
	public TapjoyWebViewClient(TJWebViewActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Returning true means the load was consumed here (error shown, external app launched or
	 * script evaluated); false lets the web view load the URL itself.
	 */
	public boolean handleShouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

		String url = request.getUrl().toString();

		boolean connected;
		try {
			// Any failure while reading network state is treated like being offline: the error
			// dialog is shown and the load is consumed.
			NetworkInfo activeNetworkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
			connected = activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();
		} catch (Exception e) {
			TapjoyLog.d("Exception getting NetworkInfo: " + e.getLocalizedMessage());
			activity.showErrorDialog();
			return true;
		}

		if (!connected || !URLUtil.isValidUrl(url)) {
			activity.showErrorDialog();
			return true;
		}

		// Don't override URL handling if it's within the Tapjoy domain
		String tapjoyHostPrefix = null;
		try {
			tapjoyHostPrefix = "https://" + new URL(TapjoyConnectCore.getInstance().getHostURL()).getHost();
		} catch (MalformedURLException e) {
			// if we fail to get host prefix, proceed (will handle url redirect)
		}

		if (tapjoyHostPrefix != null
				&& (matchesUrlPrefix(url, tapjoyHostPrefix)
						|| matchesUrlPrefix(url, TapjoyConnectCore.getInstance().getRedirectDomain())
						|| matchesUrlPrefix(url, TapjoyUtil.getRedirectDomain(TapjoyConnectCore.getInstance().getPlacementURL())))) {
			return false;
		}

		// When redirects are allowed, every URL outside the SDK domains leaves the web view,
		// including javascript: URLs.
		if (activity.g.allowRedirect) {

			// Pass the URL to an external application for handling
			final Uri uri = Uri.parse(url);
			final Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			// NEW_TASK lets the launch succeed even if the supplied context is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// With no context, nothing can be launched, so the URL is left to the web view.
			if (activity.f.getContext() == null) {
				return false;
			}

			try {
				startActivityWithBrandSafety(activity.f.getContext(), intent);
				return true;
			} catch (Exception e) {
				TapjoyLog.e("Exception in loading URL. " + e.getMessage());
				return false;
			}

		} else {
			// Evaluate javascript: URLs in the web view
			if (url.startsWith("javascript:")) {
				try {
					// startsWith above guarantees the first match is the prefix, so only the
					// scheme is stripped.
					String jsThread = url.replaceFirst("javascript:", "");
					activity.f.evaluateJavascript(jsThread, null);
					return true;
				} catch (Exception e) {
					TapjoyLog.e("Exception in evaluateJavascript. Device not supported. " + e);
					return false;
				}
			} else {
				return false;
			}
		}
	}

	private static boolean matchesUrlPrefix(String url, String prefix) {
		if (prefix == null || !url.startsWith(prefix)) {
			return false;
		}
		int authorityStart = prefix.indexOf("://");
		authorityStart = authorityStart < 0 ? 0 : authorityStart + 3;
		for (int i = authorityStart; i < prefix.length(); i++) {
			char c = prefix.charAt(i);
			if (c == '/' || c == '?' || c == '#') {
				return true;
			}
		}
		if (url.length() == prefix.length()) {
			return true;
		}
		char next = url.charAt(prefix.length());
		return next == '/' || next == '?' || next == '#';
	}

	/**
	 * A null intent is silently dropped. Otherwise the click is reported before launching, and
	 * launch exceptions reach the caller, which catches them.
	 */
	public static void startActivityWithBrandSafety(Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		BrandSafetyUtils.detectAdClick(intent, "com.tapjoy");
		context.startActivity(intent);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/q0;->shouldOverrideUrlLoading(Landroid/webkit/WebView;Landroid/webkit/WebResourceRequest;)Z");
		boolean overridden = handleShouldOverrideUrlLoading(view, request);
		// The hook sees the decision, but the value returned to the web view is unchanged.
		BrandSafetyUtils.onShouldOverrideUrlLoading("com.tapjoy", view, request, overridden);
		return overridden;
	}

	public void handlePageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Queued messages are flushed before display is requested, once the page has loaded.
		activity.g.flushMessageQueue();
		activity.g.display();
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/q0;->onPageFinished(Landroid/webkit/WebView;Ljava/lang/String;)V");
		BrandSafetyUtils.onWebViewPageFinished("com.tapjoy", view, url);
		handlePageFinished(view, url);
	}

	public void handleReceivedError(WebView view, int code, String description, String failingUrl) {
		super.onReceivedError(view, code, description, failingUrl);
		// Loading a blank page replaces the failed content behind the error dialog; a null view
		// skips this step, but the dialog is still shown.
		if (view != null) {
			view.loadUrl("about:blank");
		}
		activity.showErrorDialog();
	}

	@Override
	public final void onReceivedError(WebView view, int code, String description, String failingUrl) {
		Logger.d("TapJoy|SafeDK: Execution> Lcom/tapjoy/q0;->onReceivedError(Landroid/webkit/WebView;ILjava/lang/String;Ljava/lang/String;)V");
		BrandSafetyUtils.onWebViewReceivedError("com.tapjoy", view, code, description, failingUrl);
		handleReceivedError(view, code, description, failingUrl);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		CreativeInfoManager.onResourceLoaded("com.tapjoy", view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		BrandSafetyUtils.onWebViewPageStarted("com.tapjoy", view, url);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
		// The default response is passed through the creative hook, and the hook's return value is
		// what the web view receives.
		return CreativeInfoManager.onWebViewResponseWithHeaders("com.tapjoy", view, request,
				super.shouldInterceptRequest(view, request));
	}
}
