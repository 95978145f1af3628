package net.daldanor.sdk.review;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.model.SessionHolder;
import net.daldanor.sdk.util.Logger;

/**
 * Shows the scene's review page. The page sends its rating as an "orca://review?rate=N" link: the
 * review history is saved and the rating is returned as "reviewPageResult". Back cancels.
 */
public class WebDialog extends Activity {

	final String logTag = "[ORCA] " + getClass().getSimpleName();

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return url.startsWith("orca://review") && onRating(Uri.parse(url).getQueryParameter("rate"));
			}
		});
		webView.loadUrl("file://" + SessionHolder.getReviewPagePath());
		setContentView(webView);
	}

	boolean onRating(String rate) {
		Logger.debug(logTag, "[onRating] rate = " + rate);
		double value;
		try {
			value = Double.parseDouble(rate);
		} catch (Exception e) {
			Logger.error(logTag, "Invalid rating.", e);
			return false;
		}
		// History is saved before finish, so it is written even if the caller ignores the result.
		OrcaCore.getInstance().saveReviewHistory();
		// Stored as a double extra, so the caller must read it with getDoubleExtra.
		setResult(Activity.RESULT_OK, new Intent().putExtra("reviewPageResult", value));
		finish();
		return true;
	}
}
