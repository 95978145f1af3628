/*
 * Relays each AsyncHttpClient event to a RequestCallback, and is the handler HttpUtil.sendAsync
 * creates; it behaves the same as CallbackHandler. A null callback turns every event into a no-op.
 * onFailure leaves out the headers, and the other events pass their arguments as received.
 */
package net.daldanor.sdk.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Async Client Call back.
 */
final class ForwardingHandler extends AsyncHttpResponseHandler {
    /**
     * Null is allowed; sendAsync passes whatever callback it was given, including null.
     */
    private final RequestCallback callback;

    ForwardingHandler(RequestCallback callback) {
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

        byte[] data = responseBody;

        // Null or empty bodies are normalised to the bytes of an empty string, so the callback can
        // read data.length or build a String without a null check.
        if (data == null || data.length == 0) {
            data = "".getBytes();
        }

        if (callback != null) {
            callback.onSuccess(statusCode, headers, data);
        }
    }
}
