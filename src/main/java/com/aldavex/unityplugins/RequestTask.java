/*
 * Fetches one URL on a background thread, retrying until it gets HTTP 200 or runs out of attempts.
 * The result is the response body on success, or a short message for a bad URL or for exhausted
 * attempts. onPostExecute only logs that result, so nothing else receives it.
 */
package com.aldavex.unityplugins;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

class RequestTask extends AsyncTask<String, String, String> {
    /**
     * The timeout applies to connecting and to reading separately, so one attempt can take about a
     * minute before the retry pause.
     */
    private static final int CONNECTON_TIMEOUT_MILLISECONDS = 30000;
    private static final int TRY_TIMEOUT = 20000;
    private static final int MAX_TRY_COUNT = 10;

    @Override
    protected String doInBackground(String... uri) {
        String responseString = "";
        HttpURLConnection connection = null;
        URL url = null;

        try {
            url = new URL(uri[0]);
        } catch (MalformedURLException e) {
            Log.d("Elsavio", "Request bad url: " + uri[0]);
            return "Bad url";
        }
        int attemptCount = 0;

        // Up to ten attempts, each followed by a 20-second sleep, so a URL that never answers 200
        // keeps this task busy for at least 200 seconds.
        while (attemptCount < MAX_TRY_COUNT){
            try {
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(CONNECTON_TIMEOUT_MILLISECONDS);
                connection.setReadTimeout(CONNECTON_TIMEOUT_MILLISECONDS);

                Log.d("Elsavio", "Request code: " + connection.getResponseCode());

                // The body is read before the status is checked. getInputStream throws for error
                // statuses, which sends those attempts to the catch block and then to the retry
                // pause.
                responseString = readStream(connection.getInputStream());

                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    return responseString;
                }

            } catch (Exception e) {
                Log.d("Elsavio", "Request error: " + e.getLocalizedMessage() + " Try: " + attemptCount);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            try {
                Thread.sleep(TRY_TIMEOUT);
            }catch (Exception e){
                Log.d("Elsavio", "Request wait error: " + e.getLocalizedMessage());
            }

            attemptCount++;
        }

        return "Exceeded the number of attempts to send a request: " + url;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if(result != null){
            Log.d("Elsavio","Request result: " + result);
        }
    }

    private static String readStream(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops line breaks, so a body with several lines comes back joined without
            // separators.
            sb.append(line);
        }

        reader.close();

        return sb.toString();
    }
}
