/*
 * Handles ADM callbacks on the device. Each incoming push message becomes a system notification
 * plus a broadcast inside the app, and each registration result is written to a private
 * SharedPreferences file. ADMManager's register and unregister paths clear the status key, start
 * the ADM request, and then poll that key every 100 ms until one of the callbacks here writes a
 * non-empty value. After REGISTERED, ADMManager reads the new ID from the register-key entry. Each
 * callback saves its values with commit(), so they are written before the callback returns.
 */
package jp.co.evvatec.dark.messaging.xadpushnotification.adm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.amazon.device.messaging.ADMMessageHandlerBase;
import com.amazon.device.messaging.ADMMessageReceiver;

import jp.co.evvatec.dark.messaging.xadpushnotification.Constants;

public class ADMMessageHandler extends ADMMessageHandlerBase {
	
	private static final String TAG = "ADMMessageHandler";

	/**
	 * These names are shared with ADMManager, which treats an empty status as "no answer yet";
	 * every callback below therefore writes a non-empty status.
	 */
	public static final String PREFS_NAME = "jp.co.evvatec.messaging.adm.admmessenger";
	public static final String PREFS_KEY_STATUS = "jp.co.evvatec.messaging.adm.status";
	public static final String PREFS_KEY_REGISTER_KEY = "jp.co.evvatec.messaging.adm.registerkey";
	public static final String PREFS_KEY_LAST_ERROR = "jp.co.evvatec.messaging.adm.lasterror";
	
	/**
	 * ADMManager interns the stored status and compares it with == against these values, so they
	 * must stay string literals for that comparison to match.
	 */
	public static final String PREFS_VALUE_STATUS_REGISTERED = "REGISTERED";
	public static final String PREFS_VALUE_STATUS_UNREGISTERED = "UNREGISTERED";
	public static final String PREFS_VALUE_STATUS_FAIL = "FAIL";
	
	
	/**
	 * Bound to ADMMessageHandler.class, so the ADM intents this receiver gets are handed to this
	 * handler.
	 */
	public static class MessageAlertReceiver extends ADMMessageReceiver {

		public MessageAlertReceiver(){
			super(ADMMessageHandler.class);
		}
	}
	
	public ADMMessageHandler() {
		super(ADMMessageHandler.class.getName());
	}
	
	public ADMMessageHandler(String className) {
		super(className);
	}
	
    /*
     * (non-Javadoc)
     * @see com.amazon.device.messaging.ADMMessageHandlerBase#
     * onMessage(android.content.Intent)
     */
	@Override
	protected void onMessage(Intent intent) {
		Log.d(TAG, TAG + ":onMessage");
		
		// A missing message is only logged; the notification and the broadcast are still sent,
		// with null as the text.
		String message = intent.getExtras().getString(Constants.NOTIFICATION_KEY_MESSAGE);
		if (message == null) {
			Log.w(TAG, TAG + ":onMessage Unable to extract message data." +
					"Make sure that msgKey and timeKey values match data elements of your JSON message");
		}

		this.postNotification(Constants.NOTIFICATION_INTENT_ACTION, message);

        // Same action and message as the notification intent; the category lets in-app receivers
        // filter for it.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(Constants.NOTIFICATION_INTENT_ACTION);
        broadcastIntent.addCategory(Constants.NOTIFICATION_INTENT_CATEGORY);
        broadcastIntent.putExtra(Constants.NOTIFICATION_KEY_MESSAGE, message);
        // Kept inside this app, so no other installed app receives the message.
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
	}
	
	/*
	 * プッシュ通知を生成する
	 */
	private void postNotification(String intentAction, String message) {
		Context context = getApplicationContext();
		// 通知領域へ通知メッセージを流す
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 通知をタップしたときはメインアクティビティを
		// アクションで呼び出してもらうように
		Intent notificationIntent = new Intent(context, Constants.MAIN_ACTIVITY_CLASS);
		// With CLEAR_TOP and SINGLE_TOP, an existing main activity is reused and gets the intent
		// as a new intent, and activities above it are closed.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra(Constants.NOTIFICATION_KEY_MESSAGE, message);
		notificationIntent.setAction(intentAction);
		// Request code 0x01 and notify id 0x01 are fixed, so a new message replaces the previous
		// notification instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0x01, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

		// getIdentifier returns 0 when no drawable with that name exists in the package.
		int notifyIconId = context.getResources().getIdentifier(Constants.NOTIFICATION_ICON_RESNAME, "drawable", getPackageName());

		// The title stays empty when the application has no label.
		String title = "";
		ApplicationInfo info = getApplicationInfo();
		if (info.loadLabel(getPackageManager()) != null) {
			title = info.loadLabel(getPackageManager()).toString();
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(notifyIconId)
				.setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
		notificationManager.notify(0x01, builder.build());
	}
	
    /*
     * (non-Javadoc)
     * @see com.amazon.device.messaging.ADMMessageHandlerBase#
     * onRegistrationError(java.lang.String)
     */
	@Override
	protected void onRegistrationError(String error) {
		Log.e(TAG, TAG + ":onRegistrationError " + error);
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// FAIL is a non-empty status that is not REGISTERED, so ADMManager's wait loop ends and
		// its task returns false. The key is blanked, and the error text is kept under its own
		// entry.
		edit.putString(PREFS_KEY_STATUS, PREFS_VALUE_STATUS_FAIL);
		edit.putString(PREFS_KEY_REGISTER_KEY, "");
		edit.putString(PREFS_KEY_LAST_ERROR, error);
		edit.commit();
	}

    /*
     * (non-Javadoc)
     * @see
     * com.amazon.device.messaging.ADMMessageHandlerBase#onRegistered(java.lang.
     * String)
     */
	@Override
	protected void onRegistered(String newRegistrationId) {
		Log.d(TAG, TAG + ":onRegistered");
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// Status and key go in one commit, so by the time the poller sees REGISTERED the new ID is
		// already readable.
		edit.putString(PREFS_KEY_STATUS, PREFS_VALUE_STATUS_REGISTERED);
		edit.putString(PREFS_KEY_REGISTER_KEY, newRegistrationId);
		edit.commit();
	}

    /*
     * (non-Javadoc)
     * @see com.amazon.device.messaging.ADMMessageHandlerBase#
     * onUnregistered(java.lang.String)
     */
	@Override
	protected void onUnregistered(String oldRegistrationId) {
		Log.d(TAG, TAG + ":onUnregistered");
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		// ADMManager's unregister thread reacts to this status by clearing its own stored ID.
		edit.putString(PREFS_KEY_STATUS, PREFS_VALUE_STATUS_UNREGISTERED);
		edit.putString(PREFS_KEY_REGISTER_KEY, "");
		edit.commit();
	}

}
