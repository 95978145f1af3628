/*
 * Hosts the Unity player and drives push-notification setup and registration for it. onCreate
 * picks a messaging manager, trying Amazon ADM first and then Google GCM, and must run before the
 * other methods, because they use that manager. initMessaging sets up the service, stores the
 * Unity callback object name and starts the XadPush library in development or production mode.
 * setEnableForMessaging then registers or unregisters in two steps: first with the notification
 * service, then, once an ID comes back, with the external server through XadPush. Every outcome
 * reaches Unity through the one shared MessagingUnityHandler.
 */
package jp.co.evvatec.dark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerNativeActivity;

import jp.co.evvatec.dark.io.IOUtil;
import jp.co.evvatec.dark.messaging.xadpushnotification.MessagingEventListener;
import jp.co.evvatec.dark.messaging.xadpushnotification.MessagingManager;
import jp.co.evvatec.dark.messaging.xadpushnotification.unity.MessagingUnityHandler;
import jp.xcraft.Library.XadPush;
import jp.xcraft.Library.XadPushResultsInterface;

public class PushActivity extends UnityPlayerNativeActivity {
    /**
     * Tag for the log lines written by the XadPush callbacks and the registration listeners below.
     */
    private static final String TAG = "PushExampleActivity";

    /**
     * Assigned in onCreate and null before it. It may be the fallback manager, which reports
     * itself unavailable and fails every registration.
     */
    private MessagingManager messagingManager;

    /**
     * Receives every result meant for Unity: the XadPush init and set-token results, failures from
     * the ID listeners, and the outcome of the external-server task.
     */
    private final MessagingUnityHandler messagingUnityHandler = new MessagingUnityHandler();

    /**
     * Passed to both XadPush init calls. Only the set-token and init results are forwarded to
     * Unity; the send-queue and change-state results are only logged.
     */
    private final XadPushResultsInterface xadPushCallback = new XadPushResultsInterface() {
        @Override
        public void xadDidReceiveResultSetToken(boolean result) {
            Log.d(TAG, "xadDidReceiveResultSetToken:" + result);

            // The error string is empty on both success and failure, so Unity has only the boolean
            // to tell them apart.
            messagingUnityHandler.onRegisterNotification(result, "");
        }

        @Override
        public void xadDidReceiveResultSendQueue(boolean result) {
            Log.d(TAG, "xadDidReceiveResultSendQueue:" + result);
        }

        @Override
        public void xadDidReceiveResultInitAws(boolean result) {
            Log.d(TAG, "xadDidReceiveResultInitAws:" + result);

            // The XadPush init result is what Unity receives as its setup result, because the base
            // setupMessageService never calls its listener.
            messagingUnityHandler.onSetupResult(result);
        }

        @Override
        public void xadDidReceiveResultChangeState(boolean result) {
            Log.d(TAG, "xadDidReceiveResultChangeState:" + result);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 利用可能なサービスの優先順位を設定する
        // (以下の定義の場合、Amazonが最優先で利用されるが、なければGoogleが利用される)
        MessagingManager.MessagingServices[] searchPriority =
                new MessagingManager.MessagingServices[] {
                        MessagingManager.MessagingServices.AMAZON_ADM,
                        MessagingManager.MessagingServices.GOOGLE_GCM
                };

        // Returns the first listed service whose classes are available. For example, with no ADM
        // library present, the result is a GCM manager if GCM is available; if neither is, it is a
        // fallback manager.
        messagingManager = MessagingManager.createManager(PushActivity.this, searchPriority);

        // Only onCreate is forwarded to the manager. The lifecycle overrides below just call super
        // and do not reach it.
        messagingManager.onCreate(PushActivity.this, true, savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    //----------------------------------------------------
    public void initMessaging(boolean development, String xadAppId, String gameObjectName) {
        // The handler is passed as the SetupListener, and the boolean result is ignored.
        messagingManager.setupMessageService(PushActivity.this, true, messagingUnityHandler);
        // The callback object is set before XadPush init starts below, and the init result comes
        // back through this same handler.
        messagingUnityHandler.setCallbackGameObject(gameObjectName);

        // Either branch reports its outcome through xadDidReceiveResultInitAws on xadPushCallback.
        if (development) {
            XadPush.sharedInstance().initAwsDev(PushActivity.this, xadAppId, xadPushCallback);
        } else {
            XadPush.sharedInstance().initAwsPrd(PushActivity.this, xadAppId, xadPushCallback);
        }
    }

    //通知サービスが有効かどうかを確認する
    public boolean isAvailableMessaging() {
        // Returns false when the fallback manager was chosen.
        return messagingManager.isClassAvailable(PushActivity.this);
    }

    //通知サービスに登録する
    public void setEnableForMessaging(final boolean enable) {
        // Called before onCreate, this method does nothing and reports nothing to Unity.
        if (messagingManager != null) {
            final Activity activity = PushActivity.this;
            // AsyncTask instances must be created and executed on the main thread, so both tasks
            // are built inside runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enable) {
                        // 通知サービスに登録する
                        messagingManager.createCommunicationWithNotificationServiceServerTask(activity, true,
                                new MessagingEventListener.RegistrationIDListener() {
                                    @Override
                                    public void onGotRegistrationID(boolean successObtainingID, final String registrationId) {
                                        Log.d(TAG, "onGotRegistrationID:" + successObtainingID);
                                        // On success the ID is handed to the external-server task,
                                        // which passes it to XadPush setToken. Success and failure
                                        // both end in onRegisterNotification on the handler.
                                        if (successObtainingID) {
                                            // 通知サービスへの登録に成功した場合、registrationIdを使って自社サーバに登録する
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    messagingManager.createCommunicationWithExternalServerTask(activity, true, registrationId, messagingUnityHandler).execute();
                                                }
                                            });
                                        } else {
                                            // 通知サービスへの登録に失敗したことを通知する
                                            messagingUnityHandler.onRegisterNotification(false, "onGotRegistrationID : false");
                                        }
                                    }
                                }).execute();
                    } else {
                        // 通知サービスの登録解除をする
                        messagingManager.createCommunicationWithNotificationServiceServerTask(activity, false,
                                new MessagingEventListener.RegistrationIDListener() {
                                    @Override
                                    public void onGotRegistrationID(boolean successObtainingID, final String registrationId) {
                                        // On success, the external-server task with register false
                                        // calls XadPush changeNotificationState(false) and reports
                                        // through onUnRegisterNotification.
                                        if (successObtainingID) {
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 自社サーバの解除も行う
                                                    messagingManager.createCommunicationWithExternalServerTask(activity, false, registrationId, messagingUnityHandler).execute();
                                                }
                                            });
                                        } else {
                                            // A failed service unregistration is reported through
                                            // onRegisterNotification(false, ...), the same
                                            // callback a failed registration uses.
                                            messagingUnityHandler.onRegisterNotification(false, "Failed to GCM Unregistration");
                                        }
                                    }

                                }).execute();
                    }
                }
            });
        }

    }

    //----------------------------------------------------
    /* gzファイルを展開して保存し、展開した内容を返す */
    public byte[] decodeGZip(String gzFilePath, String extractFilePath) {
        // Returns null if any step of extraction or read-back fails.
        return IOUtil.decodeGZip(gzFilePath, extractFilePath);
    }
}
