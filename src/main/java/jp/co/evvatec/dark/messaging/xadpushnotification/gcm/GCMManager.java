/*
 * Provides the GCM flavour of MessagingManager. It checks that Google Play services is available,
 * keeps a GoogleCloudMessaging instance, registers or unregisters the device in a background task,
 * and cancels the push notification when the activity is created or gets a new intent.
 * setupMessageService must succeed before the task runs, because the task uses gcmInstance and
 * only setup assigns it. On registration the sender ID comes from the activity's meta-data. The
 * stored ID is reused unless it is empty or compareAppVersion returns false, and any new ID is
 * stored before onPostExecute reports it to the listener.
 */
package jp.co.evvatec.dark.messaging.xadpushnotification.gcm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Locale;

import jp.co.evvatec.dark.messaging.xadpushnotification.MessagingEventListener;
import jp.co.evvatec.dark.messaging.xadpushnotification.MessagingManager;

public class GCMManager extends MessagingManager {
	private boolean gcmSupported = false;

	private static final String TAG = "GCMManager";

	/**
	 * Assigned only when setup succeeds; the task below calls register and unregister on it.
	 */
	private GoogleCloudMessaging gcmInstance;
	
	@Override
	public boolean setupMessageService(final Activity owner, boolean canUseGui,
			MessagingEventListener.SetupListener listener) {
		boolean result = false;
		final MessagingEventListener.SetupListener LISTENER = (listener == null) ? MessagingEventListener.SetupListener.NULL : listener;
		// GCM
		if (!isClassAvailable(owner)) {
			// The availability check is called again here only to log its raw result code.
			Log.e(TAG, "GooglePlayServicesUtil.isGooglePlayServicesAvailable return " + GooglePlayServicesUtil.isGooglePlayServicesAvailable(owner));
			// The toast is posted to the UI thread because setup may be called from another
			// thread.
			owner.runOnUiThread(new Runnable() {
		    	@Override
		    	public void run() {
		    		try {
                        Resources res = owner.getResources();
                        String lang = res.getConfiguration().locale.getLanguage();
                        String msg = "Please install Google Play services.";

                        // Both locales give the language code "ja"; every other language gets the
                        // English text.
                        if (Locale.JAPAN.getLanguage().equals(lang) || Locale.JAPANESE.getLanguage().equals(lang)) {

                            msg = "Google Play開発者サービスをインストールしてください";
                        }

                        Toast.makeText(owner, msg, Toast.LENGTH_LONG).show();
		    		} catch (Throwable t ){}

		    	}
			});

			LISTENER.onSetupResult(false);

		} else {
			gcmInstance = GoogleCloudMessaging.getInstance(owner);
			
			gcmSupported = true;
			LISTENER.onSetupResult(true);
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean onCreate(Activity owner, boolean canUseGui, Bundle savedInstanceState) {
		// Activity作成時に通知を削除しておく
		try {
			// CancelNotification swallows its own exceptions, so this normally returns true even
			// when the cancel fails.
			GcmIntentService.CancelNotification(owner, owner.getIntent());
			return true;
		} catch (Throwable t) {
			Log.e(TAG, "ERROR", t);
			return false;
		}
	}
	
	@Override
	public boolean onNewIntent(Activity owner, boolean canUseGui, Intent intent) {
		// ActivityがNewIntentで呼び出された場合に通知を削除しておく
		try {
			GcmIntentService.CancelNotification(owner, intent);
			return true;
		} catch (Throwable t) {
			Log.e(TAG, "ERROR", t);
			return false;
		}
	}
	
	@Override
	public boolean isClassAvailable(final Activity owner) {
		// Any result other than SUCCESS, such as missing, outdated or disabled services, counts as
		// unavailable.
		int ret = GooglePlayServicesUtil.isGooglePlayServicesAvailable(owner);
		return ret == ConnectionResult.SUCCESS;
	}
	
	@Override
	public MessagingServices getServiceType() {
		return MessagingServices.GOOGLE_GCM;
	}

	@Override
	public AsyncTask<Void, Void, Boolean> createCommunicationWithNotificationServiceServerTask(final Activity owner, final boolean register, final MessagingEventListener.RegistrationIDListener listener) {
		return new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
			}
			
			@Override
			protected Boolean doInBackground(Void... params) {
				// unregister blocks, so it runs here and not on the UI thread; a failure ends the
				// task as failed and keeps the stored ID.
				if (!register) {
					Log.d(TAG, "GCM : Starting to Unregister.");
					try {
						gcmInstance.unregister();
						// The stored ID is cleared only after unregister returns; if it throws,
						// the ID is kept.
						setRegistrationId(owner, null);
						Log.d(TAG, "GCM : Unregistered.");
					} catch (Throwable ne) {
						Log.e(TAG, "GCM : Unregistration ERROR", ne);
						return false;
					}
					return true;
				}
				
				Log.d(TAG, "GCM : Starting to register.");
				if (!checkMetaData(owner)) {
					return false;
				}
				
				// 一度もregistration IDを取得できていない場合に新たに登録する。
				String gcmSenderId;
				try {
					PackageManager packageManager = owner.getPackageManager();
					// The sender ID is read from the meta-data of the owner activity's component.
					// If that component cannot be found, NameNotFoundException makes the task
					// return false.
					ActivityInfo ai = packageManager.getActivityInfo(owner.getComponentName(),
							PackageManager.GET_META_DATA);

					gcmSenderId = ai.metaData.getString(META_DATA_GCM_SENDER_ID);
		    		String registrationId = getRegistrationId(owner);
		    		
		        	// Example: a stored ID of "" triggers a new registration. A non-empty ID with
		        	// compareAppVersion returning false also triggers one. Otherwise the stored ID
		        	// is reused without a network call.
		        	if (TextUtils.isEmpty(registrationId) || !compareAppVersion(owner) ) {
		        		// 登録IDが取得できていない または アプリのバージョンがアップした場合に
		        		// ディバイス登録を行う。
                        Log.d(TAG, "GCM : Trying to get new registration ID.");
                        // 再登録
		        		setRegistrationId(owner, null);
		        		// The ID was cleared just before this call, so if register throws
		        		// IOException the task returns false with no stored ID left behind.
		        		registrationId = gcmInstance.register(gcmSenderId);
		        		setRegistrationId(owner, registrationId);
		        	}
		        	
		        	Log.d(TAG, "GCM - Registration ID : " + registrationId);
					
				} catch (PackageManager.NameNotFoundException ne) {
					Log.e(TAG, "GCM - register failed.", ne);
					return false;
				} catch (IOException e) {
		            Log.e(TAG, "GCM - register failed.", e);
		            return false;
		        }
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
		        	// Runs on the UI thread and re-reads the stored ID rather than passing it from
		        	// doInBackground.
		        	String registrationId = getRegistrationId(owner);
		        	
	            	// 登録IDが取得できていない場合は失敗として通知する
		        	if (register && TextUtils.isEmpty(registrationId)) {
				        // An empty stored ID after registration is reported as a failure even when
				        // the task itself succeeded; after unregistration it is expected.
				        Log.e(TAG, "GCM : Invalid registration id");
				        listener.onGotRegistrationID(false, "");
		        	}else{
				        listener.onGotRegistrationID(true, registrationId); 
		        	}
		        } else {
			        // Every failed task, whether register or unregister, reports false with an
			        // empty ID.
			        listener.onGotRegistrationID(false, "");
		        }
			}
		};
	}

}
