/*
 * Worker that handles GCM intents passed on by GcmBroadcastReceiver. For a data message with
 * extras it posts a notification, and it releases the receiver's wake lock in every case. The
 * notification uses id 0x01, the same id CancelNotification clears, so GCMManager removes it when
 * the activity is created or gets a new intent. Tapping the notification opens PushActivity with
 * the message and the notification action.
 */
package jp.co.evvatec.dark.messaging.xadpushnotification.gcm;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.co.evvatec.dark.PushActivity;
import jp.co.evvatec.dark.messaging.xadpushnotification.Constants;

public class GcmIntentService extends IntentService {

	public GcmIntentService() {
	    super("GcmIntentService");
	}

	/*
	 * GCMのメッセージを受信したら通知を表示する
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
	    Bundle extras = intent.getExtras();
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
	    String messageType = gcm.getMessageType(intent);
	    
	    // Only a non-empty bundle of type MESSAGE produces a notification; other message types are
	    // ignored.
	    if (!extras.isEmpty()) {
		    if( GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)){
				sendNotification(extras.getString(Constants.NOTIFICATION_KEY_MESSAGE));
		    }	
	    }
	    // Release the wake lock provided by the WakefulBroadcastReceiver.
	    GcmBroadcastReceiver.completeWakefulIntent(intent);
	}	

	
	/**
	 * Static so GCMManager can call it with an Activity; any exception is swallowed, so callers
	 * never see a failure.
	 */
	public static void CancelNotification(Activity activity, Intent intent) {
		try {
		    NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	        notificationManager.cancel(0x01);
		} catch( Throwable t) {

        }
	}
	
	private void sendNotification(String message) {
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 通知をタップしたとき中継するIntentを作成 
		Intent callMainActivityIntent = new Intent(this,PushActivity.class);
		callMainActivityIntent.putExtra(Constants.NOTIFICATION_KEY_MESSAGE,message);
		callMainActivityIntent.setAction(Constants.NOTIFICATION_INTENT_ACTION);
		// FLAG_ONE_SHOT lets the pending intent fire once, and request code 0x01 is fixed for
		// every message.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0x01,callMainActivityIntent, PendingIntent.FLAG_ONE_SHOT);
		
		int notifyIconId = this.getResources().getIdentifier(Constants.NOTIFICATION_ICON_RESNAME, "drawable",getPackageName());
		String title = "";
		ApplicationInfo info = this.getApplicationInfo();
		if (info.loadLabel(getPackageManager()) != null) {
			title = info.loadLabel(getPackageManager()).toString();
		}
		
		// BigTextStyle shows the whole message when the notification is expanded, not just the
		// one-line content text.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
				.setSmallIcon(notifyIconId)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentTitle(title).setContentText(message).setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
		builder.setContentIntent(contentIntent);
		// Reusing id 0x01 replaces any earlier notification instead of stacking them.
		notificationManager.notify(0x01, builder.build());
	}
}
