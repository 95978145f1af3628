package jp.xcraft.Library;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

/**
 * Stand-in for the XadPush push-server SDK. No push server is reached: it keeps the app id, the
 * environment, the device token and the notification state, and answers each call through the
 * callback given at init with a result computed from them.
 */
public final class XadPush {

    private static final String TAG = "XadPush";

    private static final XadPush INSTANCE = new XadPush();

    private String appId;
    private String environment;
    private String token;
    private boolean notificationEnabled;
    private XadPushResultsInterface callback;

    private XadPush() {
    }

    public static XadPush sharedInstance() {
        return INSTANCE;
    }

    public synchronized void initAwsDev(Context context, String appId, XadPushResultsInterface callback) {
        init("dev", appId, callback);
    }

    public synchronized void initAwsPrd(Context context, String appId, XadPushResultsInterface callback) {
        init("prd", appId, callback);
    }

    private void init(String environment, String appId, XadPushResultsInterface callback) {
        this.callback = callback;
        boolean result = !TextUtils.isEmpty(appId);
        this.appId = result ? appId : null;
        this.environment = result ? environment : null;
        Log.i(TAG, "initAws " + environment + " app=" + appId + " -> " + result);
        if (callback != null) {
            callback.xadDidReceiveResultInitAws(result);
        }
    }

    /** A token is accepted only after a successful init. */
    public synchronized void setToken(Context context, String token) {
        boolean result = appId != null && !TextUtils.isEmpty(token);
        if (result) {
            this.token = token;
            this.notificationEnabled = true;
        }
        Log.i(TAG, "setToken " + environment + " token=" + token + " -> " + result);
        if (callback != null) {
            callback.xadDidReceiveResultSetToken(result);
        }
    }

    /** The state of a device can change only once its token is known. */
    public synchronized void changeNotificationState(Context context, boolean enabled) {
        boolean result = appId != null && token != null;
        if (result) {
            this.notificationEnabled = enabled;
        }
        Log.i(TAG, "changeNotificationState " + enabled + " -> " + result);
        if (callback != null) {
            callback.xadDidReceiveResultChangeState(result);
        }
    }
}
