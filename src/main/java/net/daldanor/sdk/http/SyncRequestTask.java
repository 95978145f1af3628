/*
 * Runs one blocking HttpURLConnection request on a worker thread for HttpUtil.executeSync. It
 * reads url, httpMethod and params from the given HttpUtil and appends the params as a query
 * string. It writes the status to responseCode and, on 200 only, the body to responseBody;
 * executeSync joins the thread and then returns that body.
 */
package net.daldanor.sdk.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.daldanor.sdk.util.Logger;

/**
 * HTTP Sync Request API class.
 */
final class SyncRequestTask implements Runnable {

    private HttpUtil httpUtil;

    SyncRequestTask(HttpUtil httpUtil) {
        this.httpUtil = httpUtil;
    }

    @Override
    public final void run() {

        Logger.debug("[ORCA] HttpUtil", "RequestSync url = " + httpUtil.url);

        Logger.debug("[ORCA] HttpUtil", "Request Params = " + httpUtil.params.toString());

        try {
            // Params always go in the query string whatever httpMethod is. params must be non-null
            // here, since its toString is also called for the log above.
            HttpURLConnection http = (HttpURLConnection) new URL(httpUtil.url + "?" + httpUtil.params.toString())
                    .openConnection();

            http.setAllowUserInteraction(false);
            http.setInstanceFollowRedirects(true);
            http.setRequestMethod(httpUtil.httpMethod);
            http.setReadTimeout(5000);
            http.connect();

            httpUtil.responseCode = http.getResponseCode();

            // Any status other than 200 leaves responseBody at the null executeSync set, and is
            // only logged.
            if (httpUtil.responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = http.getInputStream();
                String line;
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1000);
                // readLine strips line breaks, so a body with lines "a" and "b" is stored as "ab".
                for (line = reader.readLine(); line != null; line = reader.readLine()) {
                    builder.append(line);
                }
                is.close();
                httpUtil.responseBody = builder.toString();
            } else {
                Logger.debug("[ORCA] HttpUtil", "RequestSyncFailed url = " + httpUtil.url + ", response = "
                        + httpUtil.responseCode);
            }
        } catch (IOException e) {
            Logger.error("[ORCA] HttpUtil", "Got exception HttpSync.", e);
        } catch (Exception e) {
            Logger.error("[ORCA] HttpUtil", "Got exception HttpSync.", e);
        }

        // Wakes any thread waiting on this task's monitor; executeSync itself waits with join.
        synchronized (this) {
            notifyAll();
        }
    }
}
