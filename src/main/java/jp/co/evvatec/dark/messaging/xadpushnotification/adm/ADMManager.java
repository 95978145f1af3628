package jp.co.evvatec.dark.messaging.xadpushnotification.adm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.device.messaging.ADM;

import jp.co.evvatec.dark.messaging.xadpushnotification.MessagingEventListener;
import jp.co.evvatec.dark.messaging.xadpushnotification.MessagingManager;

/**
 * Push messaging backed by Amazon Device Messaging. ADM reports registration results
 * asynchronously to ADMMessageHandler, which writes them to shared preferences that this class
 * polls.
 */
public class ADMManager extends MessagingManager {

	private static final String TAG = "ADMManager";

	/**
	 * Set by setupMessageService from the device's answer.
	 */
	private boolean admSupported; 

	@Override
	public boolean setupMessageService(final Activity owner, boolean canUseGui,
			MessagingEventListener.SetupListener listener) {
		boolean result = false;
		// A null listener is replaced by the NULL listener, so the result callbacks below need no
		// null check.
		final MessagingEventListener.SetupListener LISTENER = (listener == null) ? MessagingEventListener.SetupListener.NULL : listener;
		
		// Fire OS
		ADM adm = new ADM(owner);
		admSupported = adm.isSupported();
		if (!admSupported) {
			Log.e(TAG, "ADM not supported");
			LISTENER.onSetupResult(false);
		} else {
			LISTENER.onSetupResult(true);
			result = true;
		}
		return result;
	}
	
	@Override
	public boolean isClassAvailable(final Activity owner) {
		boolean supported = true;
		try{
			Class.forName("com.amazon.device.messaging.ADM");
			// Loading the class only proves the library is present; the device tells whether it
			// supports ADM.
			supported = new ADM(owner).isSupported();
		}catch(ClassNotFoundException ne){
			Log.w(TAG,"Class not found 'com.amazon.device.messaging.ADM'. Maybe this device is not for Fire OS.");
			supported = false;
		}
		return supported;
	}
	
	@Override
	public MessagingServices getServiceType() {
		return MessagingServices.AMAZON_ADM;
	}

	@Override
	public AsyncTask<Void, Void, Boolean> createCommunicationWithNotificationServiceServerTask(final Activity owner, final boolean register, final MessagingEventListener.RegistrationIDListener listener) {
		return new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				try
				{
					// Amazon ADMの設定をする。
					ADM adm = new ADM(owner);
	
					// 登録IDを取得する
					String registrationId = getRegistrationId(owner);
	
					if (register) {
						// 登録IDが未保存の場合は登録する
						if (TextUtils.isEmpty(registrationId)) {
							Log.d(TAG, "ADM : Starting to register.");
	
							// 登録結果を受け取るための永続化プロパティを用意する
							SharedPreferences prefs = owner.getSharedPreferences(ADMMessageHandler.PREFS_NAME,Context.MODE_PRIVATE);
							SharedPreferences.Editor edit = prefs.edit();
	
							// ステータス変数をクリアする
							edit.putString(ADMMessageHandler.PREFS_KEY_STATUS, "");
							// The status is emptied before registering so that the polling loop
							// below waits for a fresh result from ADMMessageHandler instead of
							// reading an old one.
							edit.commit();
	
							// 登録
							adm.startRegister();
	
							// レジスター結果確認のため
							// ステータスが設定されるまでループ(タイムアウトは検討しない)
							while ("".equals(prefs.getString(ADMMessageHandler.PREFS_KEY_STATUS, ""))) {
								try {
									Thread.sleep(100);
								} catch (Throwable e) {
	                            }
							}
							Log.d(TAG, "ADM - registered.");
	
							// レジスター結果判定
							String status = prefs.getString(ADMMessageHandler.PREFS_KEY_STATUS, "").intern();
							// The status was interned above so that this identity check matches
							// the REGISTERED constant; any other status, such as FAIL, ends the
							// task as failed.
							if (status != ADMMessageHandler.PREFS_VALUE_STATUS_REGISTERED) {
								// 登録に失敗しているためここでエラー終了
								Log.e(TAG, "ADM - register failed. status:" + status);
								return false;
							}
							// 登録OKの場合は新しいregistrationIdを取得する
							registrationId = prefs.getString( ADMMessageHandler.PREFS_KEY_REGISTER_KEY, "");
							// The ID is stored even when it is empty, before the emptiness check
							// below.
							setRegistrationId(owner, registrationId);
	
							// 登録IDの取得に失敗しているためここでエラー終了
							if (TextUtils.isEmpty(registrationId)) {
								Log.e(TAG, "ADM - Cannot read Registration ID!");
								return false;
							}
						}
						Log.d(TAG, "ADM - Registration ID : " + registrationId);
					}else{
						Log.d(TAG, "ADM - already got registration ID :" + registrationId);
					}

					Log.d(TAG, "ADM - register process successfully!.");

					return true;
					
				}catch(Throwable t){
					Log.e(TAG, "ERROR", t);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// Runs on the UI thread and reads the stored ID again, either the one saved
					// during registration or the one already stored.
					listener.onGotRegistrationID(true, getRegistrationId(owner));
				} else {
					listener.onGotRegistrationID(false, "");
				}			}
			
		};
	}

	@Override
	protected void postCommunicationWithExternalServerTask(final Activity owner, final boolean register, boolean result) {
		// Unregistration runs only after the external server step reported success.
		if (!register && result) {
    		ADM adm = new ADM(owner);
			Log.d(TAG, "ADM : Starting to Unregister.");

			// 解除結果を受け取るための永続化プロパティを用意する
			final SharedPreferences prefs = owner.getSharedPreferences(ADMMessageHandler.PREFS_NAME,Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();

			// clear() drops the stored registration key and last error together with the status,
			// so the loop below waits for the status of the one unregister started after it.
			edit.clear();
			// ステータス変数をクリアする
			edit.putString(ADMMessageHandler.PREFS_KEY_STATUS, "");
			edit.commit();

			// 登録解除
			adm.startUnregister();

			// ADM answers through the app's receiver and service, which need the UI thread, so the
			// wait runs on a thread of its own.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// アンレジスター結果確認のため
					// ステータスが設定されるまでループ(タイムアウトは検討しない)
					while ("".equals(prefs.getString(ADMMessageHandler.PREFS_KEY_STATUS, ""))) {
						try {
							Thread.sleep(100);
						} catch (Throwable e) {
			            }
					}

					// アンレジスター結果判定
					String status = prefs.getString(ADMMessageHandler.PREFS_KEY_STATUS, "").intern();
					if (status == ADMMessageHandler.PREFS_VALUE_STATUS_UNREGISTERED) {
						// The ID is dropped, so the next register asks ADM for a new one.
						setRegistrationId(owner, null);
						Log.e(TAG, "ADM - unregistered.");
					}else{
						Log.e(TAG, "ADM - unregister failed. status:" + status);
					}
				}
			}).start();
		}
	}
}
