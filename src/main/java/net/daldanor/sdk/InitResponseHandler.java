/*
 * Handles the SDK init response: on status "OK" with errorCode "0" it parses result into an
 * InitInfo kept in the client's cache, then applies its settings. A debug flag of 1 turns logging
 * on, an ad version of 0 blanks the stored ad ID and marks it disabled, and Constants.SDK_ENABLED
 * is set unless the device's OS level is too low or it matches a "blacks" entry. Other statuses
 * are only logged.
 */
package net.daldanor.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import net.daldanor.sdk.http.RequestCallback;
import net.daldanor.sdk.model.InitInfo;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.Logger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK初期化レスポンスハンドラー
 */
final class InitResponseHandler extends RequestCallback {

    private OrcaCore client;

    InitResponseHandler(OrcaCore client, Context context, boolean cancel_requests) {
        super(context, false);
        this.client = client;
    }


    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] response) {
        super.onSuccess(statusCode, headers, response);

        String json = new String(response);

        try {
            JSONObject jsonObj = new JSONObject(json);

            String status = jsonObj.getString("status");
            String errorCode = jsonObj.getString("errorCode");
            String errorMessage = jsonObj.getString("errorMessage");

            if (!TextUtils.isEmpty(status) && status.equals("OK")) {
                if (errorCode.equals("0")) {
                    Logger.debug(client.logTag, "sendInit SUCCESS");

                    // getJSONObject throws if result is missing, which ends handling in the
                    // JSONException catch before anything is cached.
                    JSONObject res = jsonObj.getJSONObject("result");
                    InitInfo initInfo = new InitInfo();
                    initInfo.parseFrom(res);
                    client.initInfoCache.setInitInfo(initInfo);

                    // Stays true unless the OS level or a "blacks" row rules this device out; only
                    // then is SDK_ENABLED set.
                    boolean checkBos = true;

                    if (client.initInfoCache.getInitInfo().getDebugFlag() == 1) {
                        Logger.enable(true);
                    }

                    // Overwrites whatever AdIdFetcher saved, so the ad ID is stored as "" and
                    // flagged "1".
                    if (client.initInfoCache.getInitInfo().getAdVersion() == 0) {
                        SdkPrefs.putString("adid", "");
                        SdkPrefs.putString("adiddis", "1");
                    }

                    // Example: an OS compat version of 23 on a device at SDK 22 rules it out; at
                    // SDK 23 or above it passes.
                    if (client.initInfoCache.getInitInfo().getOsCompatVersion() > Build.VERSION.SDK_INT) {
                        checkBos = false;
                    }

                    //Black Checker
                    if (!TextUtils.isEmpty(res.getString("blacks"))) {
                        // The check above skips the loop when "blacks" is an empty string, which
                        // getJSONArray would reject; an empty array gives length 0 and no rows.
                        int blackLength = res.getJSONArray("blacks").length();
                        JSONArray blacks = res.getJSONArray("blacks");

                        for (int i = 0; i < blackLength; i++) {
                            JSONObject row = blacks.getJSONObject(i);

                            // A row rules the device out only when both fields match, e.g. code
                            // equal to Build.MODEL and bosver "19" on SDK 19; a non-numeric bosver
                            // throws NumberFormatException, which the JSONException catch does not
                            // handle.
                            if (Build.MODEL.equals(row.getString("code")) && Build.VERSION.SDK_INT == Integer.valueOf(row.getString("bosver"))) {
                                checkBos = false;
                            }
                        }
                    }

                    // Nothing here sets SDK_ENABLED back to false.
                    if (checkBos) {
                        Constants.SDK_ENABLED = true;
                    }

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
