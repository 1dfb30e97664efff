package com.belrevex.open.fastaccess.channel.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * URL building, and the one HTTP exchange that HttpTask, AsyncHttpService and HttpService share.
 */
public class UrlUtil {

    /**
     * Adds the value URL-encoded as UTF-8; a null value is left out.
     */
    public static void putAndUrlEncode(Map<String, String> map, String key, String value) {
        if (value != null) {
            try {
                map.put(key, URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Appends the pairs as they are (values must already be encoded), in the map's order.
     */
    public static String getCompleteUrl(String url, Map<String, String> params) {
        return getCompleteUrl(url, join(params));
    }

    public static String join(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return query.toString();
    }

    /**
     * Joins with '?' or '&' as the url needs; a url already ending in either takes the query as it is.
     */
    public static String getCompleteUrl(String url, String query) {
        if (Strings.isNullOrEmpty(query)) {
            return url;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
    }

    /**
     * Adds a fresh random uuid parameter, so that each request is distinct.
     */
    public static String addUUID(String url) {
        return getCompleteUrl(url, "uuid=" + UUID.randomUUID().toString());
    }

    /**
     * GET, or a form POST when postBody is not null. Answers the body of an HTTP 200 reply as
     * UTF-8; any other status throws. Characters not allowed in a URI (such as '|' or a space)
     * are percent-encoded before sending. HttpURLConnection follows the JVM's proxy settings.
     */
    public static String request(String url, String postBody, Map<String, String> headers,
                                 int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(escape(url)).openConnection();
        try {
            conn.setConnectTimeout(connectTimeoutMillis);
            conn.setReadTimeout(readTimeoutMillis);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            if (postBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(postBody.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return new String(body.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            conn.disconnect();
        }
    }

    private static String escape(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>\\^`{|}".indexOf(c) >= 0) {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 15, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
