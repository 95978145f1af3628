/*
 * Static wrapper over one private SharedPreferences file shared by the SDK. init must run with a
 * Context before any write: the put and remove methods use the prefs field directly, while the
 * getters and hasValue return the default or false when it is still null. Each write opens its own
 * editor and calls commit, which blocks until the value is stored.
 */
package net.daldanor.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public final class SdkPrefs {

    //Setting File
    private static final String SHARED_PREFS_NAME = "net.daldanor.sdk.prefs";

    //Local OBJ
    private static SharedPreferences prefs;

    //STATUS
    private static String KEY_AD_ID = "adid";
    private static String KEY_AD_ID_DISABLED = "adiddis";
    private static String KEY_XUNIQ = "xuniq";

    //SOMETHING IDS
    private static String KEY_CLIENT_ID = "clientid";
    private static String KEY_APP_ID = "appid";
    private static String KEY_TRACK_ID = "trackid";

    //ONCEMODE
    private static String KEY_EVALUATION = "evalution";
    private static String KEY_EVENT_INFO = "eventinfo";
    private static String KEY_EVENT_INFO_VALUE = "eventinfo_value";

    /**
     * Wipes every key in this file with one commit.
     */
    private static void clearAll() {
        prefs.edit().clear().commit();
    }

    /**
     * Only the first call binds the file; a later Context is ignored.
     */
    public static void init(Context ctx) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        }
    }

    public static void remove(String key) {
        prefs.edit().remove(key).commit();
    }

    private static void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).commit();
    }

    private static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    /**
     * Because every put commits separately, two calls such as saving adid then adiddis are not
     * applied together.
     */
    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    private static void putStringSet(String key, Set<String> value) {
        prefs.edit().putStringSet(key, value).commit();
    }

    private static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    private static float getFloat(String key, float defValue) {
        return prefs != null ? prefs.getFloat(key, defValue) : defValue;
    }

    private static int getInt(String key, int defValue) {
        return prefs != null ? prefs.getInt(key, defValue) : defValue;
    }

    public static long getLong(String key, long defValue) {
        return prefs != null ? prefs.getLong(key, defValue) : defValue;
    }

    public static String getString(String key, String defValue) {
        return prefs != null ? prefs.getString(key, defValue) : defValue;
    }

    private static Set<String> getStringSet(String key, Set<String> defValue) {
        return prefs != null ? prefs.getStringSet(key, defValue) : defValue;
    }

    private static boolean getBoolean(String key, boolean defValue) {
        return prefs != null ? prefs.getBoolean(key, defValue) : defValue;
    }

    /**
     * True only when a stored string is non-empty: a value of "" or an unset key with defValue ""
     * gives false. A key stored with another type makes getString throw ClassCastException.
     */
    public static Boolean hasValue(String key, String defValue) {
        return prefs != null && !TextUtils.isEmpty(prefs.getString(key, defValue));
    }
}
