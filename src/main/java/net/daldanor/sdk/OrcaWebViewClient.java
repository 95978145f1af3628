package net.daldanor.sdk;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.model.SessionHolder;
import net.daldanor.sdk.review.WebDialog;
import net.daldanor.sdk.util.FileUtils;
import net.daldanor.sdk.util.Logger;

final class OrcaWebViewClient
extends WebViewClient {
    private Orca activity;

    OrcaWebViewClient(Orca activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean handled = false;
		try {
			Logger.debug(activity.logTag, "[shouldOverrideUrlLoading] = " + url);
			if (url.startsWith("orca://close")) {
				try {
	                OrcaCore.getInstance().trackEvent(Orca.appContext, Orca.sceneId, 4);
	            } catch (Exception e) {
	                Logger.error(activity.logTag, "Got exception sendReviewPageStayTime.", e);
	            }
				OrcaCore core = OrcaCore.getInstance();
	            // レビュー送信済の場合trueが返る
			    boolean isContain = FileUtils.fileContains(OrcaCore.getCurrentScene() + "," + core.getSceneInfo("site"), SessionHolder.getReviewHistoryPath());
			    if(isContain){
					Logger.debug(activity.logTag, "Already review sent, so review hide.");
					OrcaCore.reserved();
					activity.finish();
			    }else if(!FileUtils.exists(SessionHolder.getReviewPagePath())) {
					Logger.debug(activity.logTag, "Cannot find the review page file.");
					OrcaCore.reserved();
					activity.finish();
				}else{
					int review = Integer.valueOf(core.getSceneInfo("review"));
					if (review == 1) {
						if(Orca.appContext != null){
							Intent intent = new Intent(Orca.appContext, WebDialog.class);
							activity.startActivityForResult(intent, 1);
						}
					}else{
						OrcaCore.reserved();
						activity.finish();
					}
					// True only in this branch; the earlier finishing branches return false and
					// leave the URL to the WebView.
					handled = true;
				}
			}
		} catch (Exception e) {
			// An exception anywhere, such as from a non-numeric review value, is logged, and
			// handled keeps the value it had at that point.
			Logger.error(activity.logTag, "Got exception.", e);
		}
		return handled;
	}
}
