package net.daldanor.sdk;

import static jp.co.evvatec.dark.AndroidHost.app;
import static jp.co.evvatec.dark.AndroidHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import adserver.AdServer;

import com.loopj.android.http.AsyncHttpClient;

import net.daldanor.sdk.http.HttpUtil;

import net.daldanor.sdk.model.SessionHolder;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.Logger;
import net.daldanor.sdk.util.Tools;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test host of the Orca SDK: a new process for each test (the SDK keeps its state in statics),
 * external storage mounted, and the ad-server stand-in running.
 */
public final class OrcaHost {

    private OrcaHost() {
    }

    public static AdServer start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Constants.SDK_ENABLED = false;
        OrcaCore.sceneMap.clear();
        ReflectionHelpers.setStaticField(OrcaCore.class, "currentScene", null);
        ReflectionHelpers.setStaticField(SdkPrefs.class, "prefs", null);
        SessionHolder.setHeaderPath(null);
        SessionHolder.setBannerPath(null);
        SessionHolder.setReviewPagePath(null);
        SessionHolder.setReviewHistoryPath(null);
        // The handlers' onFinish log tells when an answer has been handled.
        Logger.enable(true);
        return AdServer.start();
    }

    /** Lets the requests still being sent finish, so none reaches the next test, then stops the ad server. */
    public static void stop(AdServer server) {
        AsyncHttpClient client = ReflectionHelpers.getStaticField(HttpUtil.class, "asyncClient");
        ThreadPoolExecutor requests = (ThreadPoolExecutor) client.getThreadPool();
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        server.stop();
    }

    /** Waits until the named response handler (e.g. "InitResponseHandler") has handled its n-th answer. */
    public static void waitForAnswers(String handler, int n) {
        String tag = "[ORCA] net.daldanor.sdk." + handler;
        waitFor(() -> ShadowLog.getLogsForTag(tag).stream()
                .filter(item -> item.msg.equals("Called [onFinish]")).count() >= n);
    }

    public static String orcaDir() {
        return Tools.getAppDirectory(app(), "/Orca/");
    }

    /** Unity reaches Orca's methods by name through JNI, which ignores private. */
    public static Object unity(String method, Object... args) {
        try {
            Method getInstance = Orca.class.getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            for (Method m : Orca.class.getDeclaredMethods()) {
                if (m.getName().equals(method)) {
                    m.setAccessible(true);
                    return m.invoke(getInstance.invoke(null), args);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + method);
    }

    /** Whether the activity started one of the given type since the last look. */
    public static boolean started(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return true;
            }
        }
        return false;
    }
}
