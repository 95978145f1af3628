/*
 * Adapts the AsyncHttpClient response lifecycle to a RequestCallback, and is the handler
 * HttpUtil.sendRequest creates. Each event is passed on unchanged when a callback was given, and
 * dropped when it is null. onFailure passes the status, body and error but not the headers.
 */
package net.daldanor.sdk.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Handler for AsyncHttpClient.
 */
final class CallbackHandler extends AsyncHttpResponseHandler {
    /**
     * May be null; every override checks it before forwarding.
     */
    private final RequestCallback callback;

    CallbackHandler(RequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        if (callback != null) {
            callback.onFailure(statusCode, responseBody, error);
        }
    }

    @Override
    public final void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public final void onProgress(int bytesWritten, int totalSize) {
        if (callback != null) {
            callback.onProgress(bytesWritten, totalSize);
        }
    }

    @Override
    public final void onRetry(int retryNo) {
        if (callback != null) {
            callback.onRetry(retryNo);
        }
    }

    @Override
    public final void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

        // A null or zero-length body is replaced by the bytes of an empty string, so the callback
        // never receives null.
        byte[] data = responseBody;

        if (data == null || data.length == 0) {
            data = "".getBytes();
        }

        if (callback != null) {
            callback.onSuccess(statusCode, headers, data);
        }
    }
}
