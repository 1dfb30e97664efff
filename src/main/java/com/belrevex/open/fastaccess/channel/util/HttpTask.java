package com.belrevex.open.fastaccess.channel.util;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One request for an activity: a loading dialog while it runs (unless turned off), the request
 * retried up to retiesTimes more times when it fails, and the answer handed to the
 * AsyncHttpResponse on the UI thread: status 1 with the body when the server answered HTTP 200,
 * status 0 with the error message otherwise. Params are joined as given (callers encode them):
 * into the query of a GET, or as the form body of a POST.
 */
public class HttpTask extends AsyncTask<Void, Void, String> {

    private static final Executor HTTP_TASK_EXECUTOR = Executors.newFixedThreadPool(4);
    private static final int CONNECT_TIMEOUT_MILLIS = 20000;
    private static final int READ_TIMEOUT_MILLIS = 20000;

    private final Activity activity;
    private final AsyncHttpResponse response;
    private String url;
    private Map<String, String> params;
    private boolean post;
    private boolean showProgressDialog = true;
    private int retiesTimes;
    private int status;
    private Loadding loadding;

    public HttpTask(Activity activity, AsyncHttpResponse response) {
        this.activity = activity;
        this.response = response;
    }

    public HttpTask setUrl(String url) {
        this.url = url;
        return this;
    }

    public HttpTask setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public HttpTask setPost(boolean post) {
        this.post = post;
        return this;
    }

    public HttpTask setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
        return this;
    }

    public HttpTask setRetiesTimes(int retiesTimes) {
        this.retiesTimes = retiesTimes;
        return this;
    }

    /**
     * Runs on the HTTP pool, so that requests do not wait behind AsyncTask's serial queue.
     */
    public HttpTask executeOnHttpTaskExecutor() {
        executeOnExecutor(HTTP_TASK_EXECUTOR);
        return this;
    }

    @Override
    protected void onPreExecute() {
        if (showProgressDialog) {
            loadding = new Loadding(activity);
            loadding.show();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        String query = UrlUtil.join(params);
        String target = post ? url : UrlUtil.getCompleteUrl(url, query);
        for (int attempt = 0; ; attempt++) {
            try {
                String body = UrlUtil.request(target, post ? query : null, null, CONNECT_TIMEOUT_MILLIS, READ_TIMEOUT_MILLIS);
                status = 1;
                return body;
            } catch (IOException e) {
                LogUtil.w("HttpTask attempt " + (attempt + 1) + " failed: " + url + " " + e);
                if (attempt >= retiesTimes) {
                    status = 0;
                    return e.toString();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (loadding != null) {
            loadding.dismiss();
        }
        response.getMsg(status, result);
    }
}
