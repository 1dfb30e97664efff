package com.belrevex.open.fastaccess.channel;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP client. Every call returns the response body of a 2xx answer, or null when the
 * request failed or got another answer.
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
		return execute("GET", url, null, headers);
	}

	/**
	 * params are URL-encoded and appended to the query of url.
	 */
	public String doGet(String url, Map<String, String> params, Map<String, String> headers) {
		String query = toQuery(params);
		if (query.length() > 0) {
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return execute("GET", url, null, headers);
	}

	public String doPost(String url, String params, Map<String, String> headers) {
		return execute("POST", url, params == null ? "" : params, headers);
	}

	public String doPost(String url, Map<String, String> params, Map<String, String> headers) {
		return execute("POST", url, toQuery(params), headers);
	}

	private static String toQuery(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
			}
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private String execute(String method, String url, String body, Map<String, String> headers) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(connectTimeoutMillis);
			conn.setReadTimeout(readTimeoutMillis);
			if (headers != null) {
				for (Map.Entry<String, String> e : headers.entrySet()) {
					if (e.getValue() != null) {
						conn.setRequestProperty(e.getKey(), e.getValue());
					}
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = conn.getResponseCode();
			if (status / 100 == 2) {
				return read(conn.getInputStream());
			}
			Log.w("fastaccess", method + " " + baseUrl(url) + " answered " + status);
		} catch (IOException e) {
			Log.w("fastaccess", method + " " + baseUrl(url) + " failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	/**
	 * The query may carry tokens, so only the part before it is logged.
	 */
	private static String baseUrl(String url) {
		int q = url.indexOf('?');
		return q < 0 ? url : url.substring(0, q);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
