package net.daldanor.sdk.cocos2dx;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.util.FileUtils;
import net.daldanor.sdk.util.Logger;
import net.daldanor.sdk.model.SessionHolder;
import net.daldanor.sdk.review.WebDialog;

final class ReviewWebViewClient extends WebViewClient {
	private Cocos2dxActivity activity;

	ReviewWebViewClient(Cocos2dxActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		try {
			Logger.debug(activity.logTag, "[shouldOverrideUrlLoading] = " + url);
			 if (url.startsWith("orca://close")) {
				try {
					OrcaCore orca = OrcaCore.getInstance();
					orca.trackEvent(activity.context, Cocos2dxActivity.sceneId, 4);
				} catch (Exception e) {
					Logger.error(activity.logTag, "Got exception sendReviewPageStayTime.", e);
				}
				OrcaCore orca = OrcaCore.getInstance();
				String path = SessionHolder.getReviewPagePath();
				if (!FileUtils.exists(path)) {
					Logger.debug(activity.logTag, "Cannot find the review page file.");
					// If review page was not exists, so finish.
					activity.finish();
					return false;
				}
				// Key is the current scene and site joined by a comma, searched for in the review
				// history file.
				String key = OrcaCore.getCurrentScene() + "," + orca.getSceneInfo("site");
				String value = SessionHolder.getReviewHistoryPath();
				if (FileUtils.fileContains(key, value)) {
					Logger.debug(activity.logTag, "Already review sent, so review hide.");
					// If review page already sent, so call reserved.
					OrcaCore.reserved();
					activity.finish();
					return false;
				}

				int reviewStatus = Integer.valueOf(orca.getSceneInfo("review"));

				if (reviewStatus == 1) {
									if (activity.context != null) {
										Intent intent = new Intent(activity.context, WebDialog.class);
										activity.startActivityForResult(intent, 1);
									}
								} else {
									activity.finish();
								}
								// True stops the WebView loading the close URL; early exits, other
								// URLs and exceptions return false.
								return true;
			}
		} catch (Exception e) {
			Logger.error(activity.logTag, "Got exception.", e);
		}
		return false;
	}
}
