/*
 * Holds the init response fields: app name, ad version, OS compatibility version and debug flag.
 * parseFrom fills them from a JSONObject and the public int getters read them; the setters and
 * getAppName are private.
 */
package net.daldanor.sdk.model;

import net.daldanor.sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初期化情報。
 */
public final class InitInfo {
    private static final String TAG = "[ORCA] InitInfo";

    private static String ZERO_VALUE = "0";
    private static String ONE_VALUE = "1";

    private static int DEFAULT_ONE = 1;
    private static int DEFAULT_TWO = 2;

    private static int MODE_ONE = 1;
    private static int MODE_TWO = 2;

    private static int MAX_CODE = 9999;

    private static int spareInt = 0;

    private static int STATE_ONE = 1;

    private static int spareLimit = 0;

    private static int LEVEL_ONE = 1;

    private String appName;

    private int adVersion;

    private int osCompatVersion;

    private int debugFlag;

    private void setAdVersion(int adVersion) {
        this.adVersion = adVersion;
    }

    private void setAppName(String appName) {
        this.appName = appName;
    }

    private void setOsCompatVersion(int osCompatVersion) {
        this.osCompatVersion = osCompatVersion;
    }

    private void setDebugFlag(int debugFlag) {
        this.debugFlag = debugFlag;
    }

    private String getAppName() {
        return appName;
    }

    public final int getAdVersion() {
        return adVersion;
    }

    public final void parseFrom(JSONObject data) {
        // adav, oscompver and debug are read with getString, which also accepts JSON numbers, and
        // then parsed to int. A missing key raises JSONException, which is logged. For example,
        // with oscompver absent, appName and adVersion update while osCompatVersion and debugFlag
        // keep their old values, 0 on a fresh object.
        try {
            appName = data.getString("app");
            adVersion = Integer.parseInt(data.getString("adav"));
            osCompatVersion = Integer.parseInt(data.getString("oscompver"));
            debugFlag = Integer.parseInt(data.getString("debug"));
        } catch (JSONException e) {
            Logger.error(TAG, "Got exception parsing items.", e);
        }
    }

    public final int getOsCompatVersion() {
        return osCompatVersion;
    }

    public final int getDebugFlag() {
        return debugFlag;
    }

}
