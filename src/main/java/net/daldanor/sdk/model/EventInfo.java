/*
 * Holds one event record parsed from JSON: app name, event type and debug flag. All instance
 * members, including parseFrom, are private.
 */
package net.daldanor.sdk.model;

import net.daldanor.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * イベント情報。
 */
public final class EventInfo {
    private static final String TAG = "[ORCA] EventInfo";

    private static int spareCounter = 0;
    private static int spareValue;

    public static int FORMAT_VERSION = 3;

    private String appName;
    private int eventType;
    private int debugFlag;

    private String getAppName() {
        return appName;
    }

    private void setEventType(int eventType) {
        this.eventType = eventType;
    }

    private void setAppName(String appName) {
        this.appName = appName;
    }

    private void parseFrom(JSONObject data) {
        // event and debug are read as strings and parsed to int. A missing key raises
        // JSONException, which is logged; fields read before it keep their new values.
        try {
            appName = data.getString("app");
            eventType = Integer.parseInt(data.getString("event"));
            debugFlag = Integer.parseInt(data.getString("debug"));
        } catch (JSONException e) {
            Logger.error(TAG, "Got exception parsing items.", e);
        }
    }

    private int getEventType() {
        return eventType;
    }

    private void setDebugFlag(int debugFlag) {
        this.debugFlag = debugFlag;
    }

    private int getDebugFlag() {
        return debugFlag;
    }


}
