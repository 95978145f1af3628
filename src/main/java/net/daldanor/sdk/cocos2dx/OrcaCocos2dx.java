/*
 * Static entry points that take the context from the cocos2dx engine activity and forward each
 * call to the OrcaCore singleton. configure clears the app's Orca directory before configuring,
 * and showRecommendPage launches Cocos2dxActivity only when OrcaCore reports the page can be
 * shown.
 */
package net.daldanor.sdk.cocos2dx;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.util.Constants;
import net.daldanor.sdk.util.FileUtils;
import net.daldanor.sdk.util.Logger;
import net.daldanor.sdk.util.Tools;

public class OrcaCocos2dx {
	private static final String TAG = "[ORCA] " + OrcaCocos2dx.class.getSimpleName();

	public static void configure(String clientId, String publishId) {
		Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();

		try {
			// Deletes everything stored under the /Orca/ app directory, so each configure starts
			// without earlier files.
			String baseDirPath = Tools.getAppDirectory(context.getApplicationContext(), "/Orca/");
			FileUtils.deleteRecursively(baseDirPath);
			OrcaCore.getInstance().configure(context.getApplicationContext(), clientId, publishId);
		} catch (IOException e) {
			Logger.error(TAG, "Got IOException.", e);
		} catch (Exception e) {
			Logger.error(TAG, "Got exception.", e);
		}
	}

	/**
	 * Exceptions are logged, not thrown, so the caller gets no failure signal.
	 */
	public static void getRecommendPage(String sceneId, String stareStatus, String continueStatus,
			String purchaseStatus) {
		Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();
		try {
			OrcaCore.getInstance().sendSceneStatuses(context, sceneId, stareStatus, continueStatus,
							purchaseStatus);
		} catch (Exception e) {
			Logger.error(TAG, "Got IOException getRecommendPage.", e);
		}

	}

	public static void showRecommendPage(String sceneId, String listener, int itemValue) {
		Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();
		// Stays false if showRecommendPage throws, so no activity is launched then.
		boolean canShow = false;
		try {
			canShow = OrcaCore.getInstance().showRecommendPage(context, sceneId, itemValue,
							listener);

		} catch (Exception e) {
			Logger.error(TAG, "Got exception.", e);
		}
		if (canShow) {
			Intent intent = new Intent(context, Cocos2dxActivity.class);
			intent.putExtra("sceneId", sceneId);
			// The page tells this object when it is finished.
			intent.putExtra("callbackObject", listener);
			context.startActivity(intent);
		}
	}

	/**
	 * Unlike the other entry points, exceptions from checkRecommendPage reach the caller.
	 */
	public static int checkRecommendPage(String sceneId) {
		Context context = org.cocos2dx.lib.Cocos2dxActivity.getContext();
		OrcaCore orca = OrcaCore.getInstance();
		return orca.checkRecommendPage(context, sceneId);
	}

	public static int getCreativeType(String sceneId) {
		int result = 0;
		Logger.debug(TAG, "[getCreativeType] sceneId = " + sceneId);

		// Returns 0 while SDK_ENABLED is false, and for a null or empty sceneId.
		if (!Constants.SDK_ENABLED) {
			Logger.debug(TAG, "configure has not been Called");
			return result;
		}
		if (TextUtils.isEmpty(sceneId)) {
			return result;
		}
		// getCreative must return a decimal integer string; anything else throws
		// NumberFormatException to the caller.
		result = Integer.parseInt(OrcaCore.getCreative(sceneId));
		return result;
	}

}
