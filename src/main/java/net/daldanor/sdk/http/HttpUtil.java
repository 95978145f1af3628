/*
 * Sends HTTP requests either through the loopj clients or through a plain HttpURLConnection. Two
 * shared static clients, configured once with a 5000 ms timeout, serve every loopj request.
 * sendAsync and sendRequest fill in empty params and skip the request when a callback's context
 * fails the network check. They route results through a handler to the RequestCallback.
 * executeSync instead stores its inputs in instance fields, runs a SyncRequestTask on a new thread
 * that writes responseCode and responseBody back, and waits for it.
 */
package net.daldanor.sdk.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import net.daldanor.sdk.util.Logger;
import net.daldanor.sdk.util.Tools;

/**
 * HTTPクライアントのユーティリティ。
 */
public final class HttpUtil {
    private static final String TAG = "[ORCA] HttpUtil";

    /**
     * Method codes; sendRequest's switch matches the same values as literal cases 0 to 3.
     */
    private static byte METHOD_POST = 0;
    private static byte METHOD_GET = 1;
    private static byte METHOD_DELETE = 2;
    private static byte METHOD_PUT = 3;

    /**
     * Shared by all requests and configured in the static block below.
     */
    private static SyncHttpClient syncClient = new SyncHttpClient();
    private static AsyncHttpClient asyncClient = new AsyncHttpClient();

    // Param
    String httpMethod;

    String url;

    RequestParams params;

    int responseCode;

    String responseBody;

    static {
        asyncClient.setTimeout(5000);
        asyncClient.setURLEncodingEnabled(true);
        syncClient.setTimeout(5000);
    }

    private static AsyncHttpClient getClient() {
        // Threads without a Looper get the blocking SyncHttpClient, which completes the request
        // and its callbacks on the calling thread; threads with a Looper use the async client.
        return Looper.myLooper() == null ? syncClient : asyncClient;
    }

    private String executeSync(String httpMethod, String url, RequestParams params) {
        this.httpMethod = httpMethod;
        this.url = url;
        this.params = params;
        // Reset so that a failed or non-200 request returns null rather than the previous call's
        // body.
        this.responseCode = 0;
        this.responseBody = null;
        SyncRequestTask task = createSyncTask();
        Thread t = new Thread(task);
        t.start();

        try {
            // Thread.start and join make the worker's field writes visible here without extra
            // locking. If this thread is interrupted, the wait ends early and responseBody may
            // still be null.
            t.join();
        } catch (InterruptedException e) {
            Logger.error(TAG, "Got exception HttpSync join.", e);
        }

        return this.responseBody;
    }

    /**
     * @param httpMethod 未使用（常に POST で送信）
     * @param url Http URL
     * @param params パラメーター
     * @param callback 実装
     */
    public static void sendAsync(byte httpMethod, String url, RequestParams params, RequestCallback callback) {
        // Sends unless a callback has a context and the network check fails; a null callback or a
        // null context sends anyway.
        if (callback == null || callback.getContext() == null || Tools.isNetworkAvailable(callback.getContext())) {
            Logger.debug(TAG, "Request url = " + url);

            if (params == null) {
                params = new RequestParams();
            }

            Logger.debug(TAG, "Request Params = " + params.toString());

            AsyncHttpResponseHandler handler = new ForwardingHandler(callback);
            AsyncHttpClient client = getClient();
            client.post(url, params, handler);
        }
    }

    private SyncRequestTask createSyncTask() {
        return new SyncRequestTask(this);
    }

    /**
     * リクエスト処理。
     */
    private static void sendRequest(byte httpMethod, String url, RequestParams params, RequestCallback callback) {
        // Same rule as sendAsync: returns early only when a context is present and the network
        // check fails.
        if (callback != null && callback.getContext() != null && !Tools.isNetworkAvailable(callback.getContext())) {
            return;
        }

        Logger.debug(TAG, "Request url = " + url);

        if (params == null) {
            params = new RequestParams();
        }

        Logger.debug(TAG, "Request Params = " + params.toString());

        AsyncHttpResponseHandler handler = new CallbackHandler(callback);

        // Codes outside 0 to 3 fall to default and send nothing; DELETE sends no params.
        switch (httpMethod) {
            case 1: // GET
                syncClient.get(url, params, handler);
                break;
            case 0: // POST
                syncClient.post(url, params, handler);
                break;
            case 2: // DELETE
                syncClient.delete(url, handler);
                break;
            case 3: // PUT
                syncClient.put(url, params, handler);
                break;
            default:
                break;
        }
    }
}
