/*
 * Abstract base for a push-notification backend, plus the static helpers around it. createManager
 * walks a priority list and returns the first implementation whose classes are available, or a
 * shared fallback manager. Lifecycle hooks default to false, meaning not handled, and
 * setupMessageService defaults to true without doing anything. The static helpers keep the
 * registration ID, and the app version code at the time of saving, in one private
 * SharedPreferences file. The external-server task runs XadPush calls in the background and
 * reports to a listener. Subclasses supply availability, service type and the notification-service
 * task.
 */
package jp.co.evvatec.dark.messaging.xadpushnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import jp.co.evvatec.dark.messaging.xadpushnotification.adm.ADMManager;
import jp.co.evvatec.dark.messaging.xadpushnotification.gcm.GCMManager;
import jp.xcraft.Library.XadPush;

/**
 * プッシュ通知サービスの登録/解除を行う抽象クラス
 *
 */
public abstract class MessagingManager implements ActivityEventWrapper {

    private static final String TAG = "MessagingManager";

    //GCM利用時に必要な設定をmetaDataから取得するためのキー
    protected static final String META_DATA_GCM_SENDER_ID = "jp.co.evvatec.messaging.gcm.sender_id";
    /**
     * Read from the activity's meta-data by checkMetaData and isStaging.
     */
    protected static final String META_DATA_IS_STAGING = "jp.co.evvatec.messaging.is_staging";

    // for AppVersionUp check
    private static final String PREFS_NAME = "jp_co_evvatec_messaging_massaging";
    /**
     * Keys in the PREFS_NAME file, written together by setRegistrationId and read by
     * getRegistrationId and compareAppVersion.
     */
    private static final String PREFS_KEY_REGISTRATION_ID = "jp_co_evvatec_massaging_registrationid";
    private static final String PREFS_KEY_APP_VERSION_AT_LAST_REGISTERED = "jp_co_evvatec_massaging_appversion_at_last_registered";

    /**
     * A single fallback instance. createManager compares against it by identity to skip services
     * it cannot use.
     */
    private static final NullManager NULL = new NullManager();

    /**
     * 利用するプッシュ通知サービスの種類
     */
    public static enum MessagingServices {
        /**
         * UNKNOWN maps to the fallback manager.
         */
        GOOGLE_GCM, AMAZON_ADM, UNKNOWN
    }

    /**
     * 各通知サービスサービス用ライブラリの検索優先度を指定する
     * 通知サービス用Enumを渡す際に先頭から検索を行い、最初に認識した1サービスを利用する
     * 例)amazon adm優先でgoogle gcmを使う場合であればこのように指定すればよい
     * <p>
     * MessagingServices[] list = new MessagingServices[] {
     * 		MessagingServices.AMAZON_ADM,
     * 		MessagingServices.GOOGLE_GCM
     * };
     * <p>
     * もし、指定したものが一つもライブラリが読み込めない場合NullManagerを返す
     *
     * @param services Managerを取得したいサービスの順番を受け取ったMessagingServices配列
     */
    public static MessagingManager createManager(Activity owner, MessagingServices[] services) {
        MessagingManager p;
        for (MessagingServices s : services) {
            p = createManager(s);
            // The identity check skips UNKNOWN and any unmapped value. For example, given
            // {AMAZON_ADM, GOOGLE_GCM} with ADM unavailable, GCM is returned if it is available.
            // An empty array returns NULL.
            if ((p != NULL) && (p.isClassAvailable(owner))) {
                Log.d(TAG, "Use Messaging Service is " + s.toString());
                return p;
            }
        }
        Log.w(TAG, "Messaging Service is Unavailable");
        return NULL;
    }

    /**
     * Builds a new GCM or ADM manager on every call; only the fallback is shared.
     */
    private static MessagingManager createManager(MessagingServices service) {
        MessagingManager p;
        switch (service) {
            case GOOGLE_GCM:
                p = new GCMManager();
                break;
            case AMAZON_ADM:
                p = new ADMManager();
                break;
            case UNKNOWN:
                p = NULL;
                break;
            // Reached only by an enum constant not listed above; none exists in the enum shown.
            default:
                Log.e(TAG, "createManager: class not found = " + service);
                p = NULL;
        }
        return p;
    }

    /**
     * 通知サービスの初期設定を行う
     * 基底クラスでは何もせずtrueを返す
     *
     * @param owner                   イベント発生元になったActivity
     * @param fromMainActivity        true:メインActivityから呼び出された場合
     * @param listener                初期化完了時に呼び出されるリスナ
     * @return true:処理済の場合 false:未処理の場合
     */
    public boolean setupMessageService(Activity owner, boolean fromMainActivity, MessagingEventListener.SetupListener listener) {
        // The base version never calls the listener, so a SetupListener gets no result unless a
        // subclass supplies one.
        return true;
    }

    /**
     * 各通知用サービスが正常に読み込まれているかチェックする
     *
     * @param owner イベント発生元になったActivity
     * @return true:読込済の場合 false:読み込み失敗の場合
     */
    public abstract boolean isClassAvailable(Activity owner);

    /**
     * These lifecycle defaults return false, telling the caller the event was not handled here.
     */
    @Override
    public boolean onCreate(Activity owner, boolean fromMainActivity, Bundle savedInstanceState) {
        return false;
    }

    @Override
    public boolean onDestroy(Activity owner, boolean fromMainActivity) {
        return false;
    }

    @Override
    public boolean onResume(Activity owner, boolean fromMainActivity) {
        return false;
    }

    @Override
    public boolean onPause(Activity owner, boolean fromMainActivity) {
        return false;
    }

    @Override
    public boolean onActivityResult(Activity owner, boolean fromMainActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean onNewIntent(Activity owner, boolean fromMainActivity, Intent intent) {
        return false;
    }

    /**
     * meta-data値を読み出せるかチェックする
     * — {@link #META_DATA_GCM_SENDER_ID}
     * — {@link #META_DATA_IS_STAGING}
     *
     * @param owner イベント発生元になったActivity
     * @return true:読み出せた場合 false:パッケージ情報を取得できなかった場合
     */
    public boolean checkMetaData(Activity owner) {

        // NameNotFoundException, or an activity that declares no meta-data, gives false.
        boolean result = true;
        // Returns false when the activity or package lookup throws NameNotFoundException, or when
        // the activity declares no meta-data.
        PackageManager pm = owner.getPackageManager();

        String packageName;
        int versionCode;
        String gcmSenderId;
        boolean isStaging;

        try {
            ActivityInfo ai = pm.getActivityInfo(
                    owner.getComponentName(),
                    //AndroidManifest
                    PackageManager.GET_META_DATA);

            packageName = owner.getPackageName();
            // This lookup can also throw NameNotFoundException, which gives false.
            versionCode = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionCode;
            //AppVersionCode

            if (ai.metaData == null) {
                return false;
            }
            // getString yields null when the sender-id key is absent, and the result stays true.
            gcmSenderId = ai.metaData.getString(META_DATA_GCM_SENDER_ID);
            isStaging = ai.metaData.getBoolean(META_DATA_IS_STAGING, false);//AWSの選択

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"checkMetaData - ERROR", e);
            result = false;
        }

        return result;
    }

    /**
     * 現在のapk-ver番号を返す
     *
     * @param owner イベント発生元になったActivity
     * @return バージョン番号 取得に問題があった場合は-1
     */
    public static int getCurrentAppVersionCode(Activity owner) {

        // Remains -1 when the package lookup fails.
        int versionCode = -1;

        try {
            PackageManager pm = owner.getPackageManager();
            String packageName = owner.getPackageName();
            versionCode = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG,"getCurrentAppVersionCode - ERROR", e);
        }

        return versionCode;
    }

    /**
     * 前回のプッシュ有効化時とAPKバージョンに差分がないか確認する
     *
     * @param owner イベント発生元になったActivity
     * @return true:バージョンが一致 false:バージョンが異なる
     */
    public static boolean compareAppVersion(Activity owner) {

        int currentVer = getCurrentAppVersionCode(owner);

        SharedPreferences prefs = owner.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);

        // Defaults to Integer.MAX_VALUE when nothing was ever saved, so the comparison is false.
        // For example, at version 12 it is false until setRegistrationId runs, then true, then
        // false again after an update to 13.
        int verAtLastRegistered = prefs.getInt(
                PREFS_KEY_APP_VERSION_AT_LAST_REGISTERED,
				/* デフォルト値を設定 */
                Integer.MAX_VALUE);

        return (currentVer == verAtLastRegistered);
    }

    /**
     * 現在登録状態のregistration-idを保存する。
     *
     * @param owner      イベント発生元になったActivity
     * @param registrationId 保存したいregistrationId
     */
    public static void setRegistrationId(Activity owner, String registrationId) {

        SharedPreferences prefs = owner.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);

        String value;

        // Null is stored as an empty string, which isEnabledNotification reads as not registered.
        if (registrationId == null) {
            value = "";
        } else {
            value = registrationId;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_KEY_REGISTRATION_ID, value);
        // Stored together with the ID, so compareAppVersion compares against the version at the
        // last save.
        editor.putInt(PREFS_KEY_APP_VERSION_AT_LAST_REGISTERED, getCurrentAppVersionCode(owner));
        // commit writes synchronously, so a read right after this sees both values.
        editor.commit();
    }

    /**
     * 現在の登録状態のregistration-idを取得する。
     *
     * @param owner イベント発生元になったActivity
     * @return 保存されているregistration-id 未保存の場合は空文字列
     **/
    public static String getRegistrationId(Activity owner) {

        SharedPreferences prefs = owner.getSharedPreferences(
                PREFS_NAME,
                Context.MODE_PRIVATE);

        return prefs.getString(PREFS_KEY_REGISTRATION_ID, "");
    }

    /**
     * 通知サービス登録済かどうかチェックする。
     * - 通知情報IDの保持/非保持でチェック行う。
     *
     * @param owner イベント発生元になったActivity
     * @return true:通知サービスに登録済 false:通知サービス未登録
     */
    public static boolean isEnabledNotification(Activity owner) {
        // A missing or empty ID counts as not registered, so saving null or "" through
        // setRegistrationId clears the registered state.
        return !TextUtils.isEmpty(getRegistrationId(owner));
    }

    /**
     * 現在ステージングかを取得する。
     *
     * @param owner イベント発生元になったActivity
     * @return true：ステージング開発環境のAPI結果になるように設定してある場合
     */
    public boolean isStaging(Activity owner) {
        // Any failure, including an activity with null metaData, is caught and leaves the result
        // false.
        boolean result = false;

        try {
            PackageManager pm = owner.getPackageManager();

            ActivityInfo ai = pm.getActivityInfo(
                    owner.getComponentName(),
                    //AndroidManifest
                    PackageManager.GET_META_DATA);
            result = ai.metaData.getBoolean(META_DATA_IS_STAGING, false);//AWSの選択
        } catch (Throwable e) {
            ;
        }

        return result;
    }

    /**
     * 通知サービスとは関係ない自社の外部サーバとの通信が開始される初めに呼び出される処理
     * Activity上での前処理が必要な場合、オーバライドしShowDialog()等の処理を実施する
     */
    protected void preCommunicationWithExternalServerTask(Activity owner) {
    }

    /**
     * 自社外部サーバとの通信完了時にresultsを引数にコールされる
     * 各状態に応じた処理を記述し、preCommunicationWithExternalServerTask()内でOpen()したDialog処理などを
     * ダイアログクローズする等の処理を充実し、画面状態を元に戻す
     */
    protected void postCommunicationWithExternalServerTask(Activity owner, boolean isRegister, boolean result) {
    }

    /**
     * プッシュ通知サービスに登録済アプリのIDを自社の外部サーバに通知し、登録・登録解除を行う。
     *
     * @param owner           イベント発生元になったActivity
     * @param register        自社サーバで登録の要求を行う場合は、true 解除の場合は、false
     * @param registerId      サービスから発行されたRegistrationID
     * @param listener        プッシュ通知の登録/解除完了時に呼ばれるリスナ
     * @return 自社サーバへの登録/解除処理を行うAsyncTask
     */
    public AsyncTask<Void, Void, Boolean> createCommunicationWithExternalServerTask(
            final Activity owner, final boolean register,
            final String registerId,
            MessagingEventListener.RegistrationResultListener listener) {

        // Substitutes the no-op listener, so onPostExecute can call it without null checks.
        final MessagingEventListener.RegistrationResultListener LISTENER = (listener != null) ? listener : MessagingEventListener.RegistrationResultListener.NULL;

        // onPreExecute and onPostExecute run on the main thread, and doInBackground runs on a
        // worker thread.
        return new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                preCommunicationWithExternalServerTask(owner);
            }

            @Override
            protected Boolean doInBackground(Void... args) {
                // The register path returns false if setToken throws. The unregister path ignores
                // registerId and returns true once changeNotificationState returns.
                if (register) {
                    Log.d(TAG, "XadPush.sharedInstance().setToken - " + registerId);
                    try {
                        XadPush.sharedInstance().setToken(owner, registerId);
                    } catch (Throwable t) {
                        Log.e(TAG, "XadPush.sharedInstance().setToken - ERROR", t);
                        return false;
                    }
                } else {
                    XadPush.sharedInstance().changeNotificationState(owner, false);

                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The subclass hook runs before the listener is told the result.
                postCommunicationWithExternalServerTask(owner, register, result);
                String msg;
                // Register outcomes go to onRegisterNotification and unregister outcomes to
                // onUnRegisterNotification, each with a status message.
                if (register) {
                    if (result) {
                        msg = "Successed to register to External server.";
                        Log.d(TAG, msg);
                        LISTENER.onRegisterNotification(true, msg);
                    } else {
                        msg = "Failed to register to External server.";
                        Log.e(TAG, msg);
                        LISTENER.onRegisterNotification(false, msg);
                    }
                } else {
                    if (result) {
                        msg = "Successed to Unregister to External server.";
                        Log.d(TAG, msg);
                        LISTENER.onUnRegisterNotification(true, msg);
                    } else {
                        msg = "Failed to Unregister to External server.";
                        Log.e(TAG, msg);
                        LISTENER.onUnRegisterNotification(false, msg);
                    }
                }
            }
        };
    }

    /**
     * プッシュ通知サービスへの登録/登録解除処理を実行するタスクを生成する。
     *
     * @param owner           イベント発生元になったActivity
     * @param register        プッシュ通知サービスへ登録する場合は、true
     *                        解除する場合は、false
     * @param registerIDListener プッシュ通知IDの取得完了時に呼ばれるリスナ
     * @return 登録/解除処理を行うAsyncTask
     */
    public abstract AsyncTask<Void, Void, Boolean> createCommunicationWithNotificationServiceServerTask(Activity owner, boolean register, MessagingEventListener.RegistrationIDListener registerIDListener);

    /**
     * 実装済の通知システムの種類を返す
     *
     * @return 通知システムの種類
     */
    public abstract MessagingServices getServiceType();

    // default
    static class NullManager extends MessagingManager {

        /**
         * Always unavailable, so createManager only ever returns this instance as its last
         * fallback.
         */
        @Override
        public boolean isClassAvailable(Activity owner) {
            return false;
        }

        @Override
        public MessagingServices getServiceType() {
            return MessagingServices.UNKNOWN;
        }

        @Override
        public AsyncTask<Void, Void, Boolean> createCommunicationWithNotificationServiceServerTask(Activity owner, boolean register, final MessagingEventListener.RegistrationIDListener registerIDListener) {
            // The task reports failure with an empty ID from doInBackground, on the worker thread,
            // and returns false.
            return new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    registerIDListener.onGotRegistrationID(false, "");
                    return false;
                }
            };
        }

    }

}
