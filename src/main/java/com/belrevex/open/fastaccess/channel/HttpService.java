package com.belrevex.open.fastaccess.channel;

import com.belrevex.open.fastaccess.channel.util.LogUtil;
import com.belrevex.open.fastaccess.channel.util.UrlUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking HTTP client over UrlUtil.request. Every call returns the response body of an HTTP 200
 * answer, or null when the request failed or got another answer.
 */
public class HttpService {
	private final int connectTimeoutMillis;
	private final int readTimeoutMillis;

	/**
	 * HttpURLConnection has no write timeout, so writeTimeoutMillis has no effect.
	 */
	public HttpService(int connectTimeoutMillis, int readTimeoutMillis, int writeTimeoutMillis) {
		this.connectTimeoutMillis = connectTimeoutMillis;
		this.readTimeoutMillis = readTimeoutMillis;
	}

	public String doGet(String url, Map<String, String> headers) {
		return execute(url, null, headers);
	}

	/**
	 * params are URL-encoded and appended to the query of url.
	 */
	public String doGet(String url, Map<String, String> params, Map<String, String> headers) {
		return execute(UrlUtil.getCompleteUrl(url, encode(params)), null, headers);
	}

	public String doPost(String url, String params, Map<String, String> headers) {
		return execute(url, params == null ? "" : params, headers);
	}

	public String doPost(String url, Map<String, String> params, Map<String, String> headers) {
		return execute(url, UrlUtil.join(encode(params)), headers);
	}

	/**
	 * A null value is left out, as UrlUtil.putAndUrlEncode does.
	 */
	private static Map<String, String> encode(Map<String, String> params) {
		Map<String, String> encoded = new LinkedHashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				UrlUtil.putAndUrlEncode(encoded, e.getKey(), e.getValue());
			}
		}
		return encoded;
	}

	private String execute(String url, String body, Map<String, String> headers) {
		try {
			return UrlUtil.request(url, body, headers, connectTimeoutMillis, readTimeoutMillis);
		} catch (IOException e) {
			// the query may carry tokens, so only the part before it is logged
			LogUtil.w((body == null ? "GET " : "POST ") + url.split("\\?")[0] + " failed: " + e);
			return null;
		}
	}
}
