/*
 * Shared constants for push notifications: the icon resource name, the main activity class, the
 * action and category of the notification Intent, the notification request and cancel codes, the
 * SharedPreferences file and key prefix for received notification IDs, and the payload key for the
 * display message.
 */
package jp.co.evvatec.dark.messaging.xadpushnotification;

import android.app.Activity;

import jp.co.evvatec.dark.PushActivity;

/**
 * プッシュ通知関連の定数定義
 */
public interface Constants {

    /* 端末に通知するアイコン設定 */
    String NOTIFICATION_ICON_RESNAME = "app_icon";

    /**
     * Points at PushActivity, so code that uses this constant opens the Unity host activity.
     */
    public static final Class<? extends Activity> MAIN_ACTIVITY_CLASS = PushActivity.class;

    /* 通知を受け取った際に端末が流すIntentのAction */
    String NOTIFICATION_INTENT_ACTION = "jp.co.codeicf.messaging.physics2.ON_MESSAGE";
    /* 通知を受け取った際に端末が流すIntentのCategory */
    String NOTIFICATION_INTENT_CATEGORY = "jp.co.codeicf.messaging.physics2.MSG_CATEGORY";
    /* Notificationを区別するためのリクエストコード */
    int NOTIFICATION_REQUEST_CODE = 195816192;
    int NOTIFICATION_CANCEL_ID = 184601342;

    /* 受信プッシュ通知のIDを一時的に保持する際のprefs保存場所 */
    String RECEIVED_NOTIFICATION_ID_PREFS_NAME = "jp.co.codeicf.messaging.receivedidprefs";
    String RECEIVED_NOTIFICATION_ID_PREFS_KEY_PREFIX = "jp.co.codeicf.messaging.receivedid_";

    /* 受信プッシュ通知にある、表示用メッセージを取り出すためのKey */
    String NOTIFICATION_KEY_MESSAGE = "message";

}
