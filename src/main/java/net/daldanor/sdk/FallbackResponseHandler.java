/*
 * Response handler whose onSuccess only defers to RequestCallback, so it does nothing beyond the
 * base class's handling.
 */
package net.daldanor.sdk;

import android.content.Context;

import net.daldanor.sdk.http.RequestCallback;

import org.apache.http.Header;

final class FallbackResponseHandler extends RequestCallback {

    private OrcaCore client;

    /**
     * Neither client nor cancel_requests is kept; false is always passed up.
     */
    FallbackResponseHandler(OrcaCore client, Context context, boolean cancel_requests) {
        super(context, false);
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
        super.onSuccess(statusCode, headers, response);
    }
}
