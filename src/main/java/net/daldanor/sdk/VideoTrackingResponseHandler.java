/*
 * Handles the video-tracking response: after RequestCallback's own handling it parses the JSON
 * body and logs the outcome without changing any state. "OK" with errorCode "0" is logged as
 * success, "OK" with another code and "NG" log the server's message, and any other status logs an
 * error.
 */
package net.daldanor.sdk;

import android.content.Context;

import net.daldanor.sdk.http.RequestCallback;
import net.daldanor.sdk.util.Logger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 動画トラッキング情報送信レスポンスハンドラー
 */
final class VideoTrackingResponseHandler extends RequestCallback {

    private OrcaCore client;

    VideoTrackingResponseHandler(OrcaCore client, Context context, boolean cancel_requests) {
        super(context, false);
        this.client = client;
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
        super.onSuccess(statusCode, headers, response);

        // Decoded with the platform default charset before JSON parsing.
        String json = new String(response);

        try {
            JSONObject jsonObj = new JSONObject(json);

            // All three keys are read with getString, so a body without errorMessage fails with
            // JSONException even when status is "OK".
            String status = jsonObj.getString("status");
            String errorCode = jsonObj.getString("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            if (status != null && status.equals("OK")) {
                if (errorCode.equals("0")) {
                    Logger.debug(client.logTag, "sendVideoTracking SUCCESS");
                } else {
                    Logger.debug(client.logTag, "status = " + status + ", errorMessage = " + errorMessage);
                }
            } else {
                if (status != null && status.equals("NG")) {
                    Logger.debug(client.logTag, "status = " + status + ", errorMessage = " + errorMessage);
                } else {
                    Logger.error(client.logTag, "status is null or invalid");
                }
            }
        } catch (JSONException e) {
            Logger.error(client.logTag, "Got JSONException.", e);
        }
    }
}
