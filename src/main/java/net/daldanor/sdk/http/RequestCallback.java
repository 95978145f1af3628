/*
 * Base callback for HTTP requests and factory for their form parameters. Each static create*Params
 * method starts from createBaseParams, which fills device, locale and stored identifier values,
 * and then adds the keys that request kind needs. The instance methods are the hooks the
 * forwarding handlers call: onStart shows a non-cancelable progress dialog when showProgress is
 * set, onFinish closes it, and the rest only log. Subclasses override the hooks, and HttpUtil
 * reads getContext to decide whether to run the network check before sending.
 */
package net.daldanor.sdk.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import com.loopj.android.http.RequestParams;

import java.math.BigDecimal;
import java.util.Locale;

import net.daldanor.sdk.SdkPrefs;
import net.daldanor.sdk.util.Logger;

import org.apache.http.Header;

/**
 * リクエストクラス。
 */
public class RequestCallback {

    String logTag;

    ProgressDialog progressDialog;

    Context context;

    boolean showProgress;

    /**
     * Leaves context and logTag null and showProgress false, so HttpUtil skips the network check
     * and onStart shows no dialog.
     */
    public RequestCallback() {
    }

    public RequestCallback(Context context, boolean showProgress) {
        // Uses the runtime class name, so subclasses log under their own name.
        this.logTag = "[ORCA] " + getClass().getName();
        this.progressDialog = null;
        this.context = context;
        this.showProgress = showProgress;
    }

    /**
     * Stored values default to the empty string when absent. adds is filled from stored adiddis
     * and tses from stored trackid; platform and sdkver are fixed values.
     */
    public static RequestParams createBaseParams() {
        RequestParams params = new RequestParams();
        params.put("adid", SdkPrefs.getString("adid", ""));
        params.put("adds", SdkPrefs.getString("adiddis", ""));
        params.put("xuniq", SdkPrefs.getString("xuniq", ""));
        params.put("tses", SdkPrefs.getString("trackid", ""));
        params.put("platform", 2);
        params.put("osver", Build.VERSION.RELEASE);
        params.put("device", Build.MODEL);
        params.put("sdkver", "1.3.0");
        params.put("lang", Locale.getDefault().getLanguage());
        return params;
    }

    public static RequestParams createAppParams(String client, String app) {
        RequestParams params = RequestCallback.createBaseParams();
        params.put("client", client);
        params.put("app", app);
        return params;
    }

    /**
     * Unlike createCreativeParams, this sets rp, creative, video, site and scomp to fixed values
     * rather than taking them from arguments.
     */
    public static RequestParams createSceneParams(String client, String app, String scene) {
        RequestParams params = RequestCallback.createBaseParams();
        params.put("client", client);
        params.put("app", app);
        params.put("scene", scene);
        params.put("rp", "xxxxx");
        params.put("creative", "4");
        params.put("video", "");
        params.put("site", "");
        params.put("scomp", 99);
        return params;
    }

    public static RequestParams createCreativeParams(String client, String app, String scene, String rp, int creative,
            String video, String site, int code, String optional) {
        RequestParams params = RequestCallback.createBaseParams();
        params.put("client", client);
        params.put("app", app);
        params.put("scene", scene);
        params.put("rp", rp);
        params.put("creative", creative);
        params.put("video", video);
        params.put("site", site);
        // The code argument is sent under the scomp key; only this factory adds optional.
        params.put("scomp", code);
        params.put("optional", optional);
        return params;
    }

    public static RequestParams createTimeParams(String client, String app, String scene, String rp, String video,
            int ttype, int ttime) {
        RequestParams params = RequestCallback.createBaseParams();
        params.put("client", client);
        params.put("app", app);
        params.put("scene", scene);
        params.put("rp", rp);
        params.put("video", video);
        params.put("ttype", ttype);
        params.put("ttime", ttime);
        return params;
    }

    public static RequestParams createLevelParams(String client, String app, String scene, String level, String exp,
            String chara) {
        RequestParams params = RequestCallback.createBaseParams();
        params.put("client", client);
        params.put("app", app);
        params.put("scene", scene);
        params.put("level", level);
        params.put("exp", exp);
        params.put("chara", chara);
        return params;
    }

    public static RequestParams createEventParams(String client, String app, String scene, String rp, String video,
            String site, int event, String info) {
        RequestParams params = RequestCallback.createBaseParams();
        params.put("client", client);
        params.put("app", app);
        params.put("scene", scene);
        params.put("rp", rp);
        params.put("video", video);
        params.put("site", site);
        params.put("event", event);
        params.put("info", info);
        return params;
    }

    public static RequestParams createEvalParams(String client, String app, String scene, String rp, String video,
            String site, BigDecimal eval) {
        RequestParams params = RequestCallback.createBaseParams();
        params.put("client", client);
        params.put("app", app);
        params.put("scene", scene);
        params.put("rp", rp);
        params.put("video", video);
        params.put("site", site);
        params.put("eval", eval);
        return params;
    }

    /**
     * Closes any current dialog first so at most one is referenced; onStart repeats these steps
     * inline.
     */
    private void showDialog() {
        dismissDialog();

        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage("loading...");
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
    }

    /**
     * Cancels the dialog and clears the reference, so calling this again, or when no dialog is
     * shown, does nothing.
     */
    final void dismissDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
            this.progressDialog = null;
        }
    }

    public void onRetry(int retryNo) {
        Logger.debug(this.logTag, "Called retryNo = " + retryNo);
    }

    public void onProgress(int bytesWritten, int totalSize) {
        // The guard prevents division by zero, and sizes of 0 or 1 are not logged. Example: 512 of
        // 2048 bytes gives 100*512/2048 = 25.0, logged as 25% with 0.5 kb and 2.0kb.
        if (totalSize > 1) {
            float value = 100.0F * bytesWritten / totalSize;
            int percent = (int) value;

            Logger.debug(this.logTag,
                    "onProgress complete " + percent + "% bytesWritten = " + (float) bytesWritten / 1024
                            + " kb, totalSize = " + (float) totalSize / 1024 + "kb");
        }
    }

    public void onFailure(int statusCode, byte[] responseBody, Throwable error) {

        byte[] data = responseBody;

        // A null body is logged as length 0.
        if (data == null) {
            data = new byte[0];
        }

        String logMessage = "onFailure statusCode = " + statusCode + ", responseBody length = " + data.length
                + ", error message:\n" + error.getMessage();
        Logger.debug(this.logTag, logMessage);
    }

    public void onSuccess(int statusCode, Header[] headerString, byte[] responseBody) {

        byte[] data = responseBody;

        if (data == null) {
            data = new byte[0];
        }

        // new String decodes the body with the platform default charset, for the log only.
        String logMessage = "onSuccess statusCode = " + statusCode + ", responseBody length = " + data.length
                + ", response:\n" + new String(data);
        Logger.debug(this.logTag, logMessage);
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * Any dialog left from an earlier request is closed before a new one is shown.
     */
    public void onStart() {
        Logger.verbose(this.logTag, "Called [onStart]");

        dismissDialog();

        if (showProgress) {
            dismissDialog();

            // Needs a non-null context when showProgress is true. The user cannot dismiss this
            // dialog; it stays until onFinish or the next onStart.
            this.progressDialog = new ProgressDialog(this.context);
            this.progressDialog.setMessage("loading...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }
    }

    public void onCancel() {
        Logger.debug(this.logTag, "Called [onCancel]");
    }

    public void onFinish() {
        Logger.debug(this.logTag, "Called [onFinish]");

        // Closes the dialog opened in onStart once the request ends.
        dismissDialog();
    }
}
