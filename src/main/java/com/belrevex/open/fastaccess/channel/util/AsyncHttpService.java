/*
 * Runs a GET off the UI thread and hands its outcome back on the main looper. doGet first posts
 * the loading dialog's show to the main handler, then submits the request to a shared pool. The
 * worker calls UrlUtil.request and, whether that returns or throws IOException, posts one Runnable
 * that dismisses the dialog and then calls the response with status 1 and the body, or 0 and the
 * exception text.
 */
package com.belrevex.open.fastaccess.channel.util;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * GETs on a background pool; the loading dialog and the answer are handled on the UI thread.
 */
public class AsyncHttpService {

    /**
     * Static, so every instance shares one cached pool, which starts a thread per concurrent
     * request and reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so every posted Runnable, dialog and callback alike, runs on the
     * UI thread whichever thread calls doGet.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;

    /**
     * HttpURLConnection has no write timeout, so writeTimeoutMillis has no effect.
     */
    public AsyncHttpService(int connectTimeoutMillis, int readTimeoutMillis, int writeTimeoutMillis) {
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
    }

    /**
     * query (already encoded, may be null) is appended to url. loadding may be null.
     */
    public void doGet(final String url, final String query, final Map<String, String> headers,
                      final Loadding loadding, final AsyncHttpResponse response) {
        if (loadding != null) {
            // Posted before the request is submitted, so it sits ahead of the result Runnable in
            // the same main queue and the dialog is shown before it is dismissed.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadding.show();
                }
            });
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String msg;
                try {
                    // A null post body makes this a GET; getCompleteUrl returns url unchanged when
                    // query is null or empty.
                    msg = UrlUtil.request(UrlUtil.getCompleteUrl(url, query), null, headers, connectTimeoutMillis, readTimeoutMillis);
                    status = 1;
                } catch (IOException e) {
                    LogUtil.w("AsyncHttpService doGet failed: " + url, e);
                    msg = e.toString();
                    status = 0;
                }
                // Copied into finals because the anonymous Runnable can only capture effectively
                // final locals, and status and msg are assigned in two branches.
                final int finalStatus = status;
                final String finalMsg = msg;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the response runs, so the dialog is gone by the time
                        // the callback sees the result.
                        if (loadding != null) {
                            loadding.dismiss();
                        }
                        response.getMsg(finalStatus, finalMsg);
                    }
                });
            }
        });
    }
}
