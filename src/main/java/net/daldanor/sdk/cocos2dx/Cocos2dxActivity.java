/*
 * Shows a full-screen page for one scene: a header web view, an optional banner and the scene's
 * content web view stacked vertically, inside a frame that also holds a hidden container for
 * full-screen video. onCreate reads the scene id and callback object from the launching Intent.
 * Pause, resume and back press each report a tracking event for the scene, with codes 2, 3 and 4.
 * On leaving, a missing review page file or an already recorded review ends the activity.
 * Otherwise a review status of 1 opens WebDialog with request code 1, and the rating it returns is
 * sent.
 */
package net.daldanor.sdk.cocos2dx;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import java.math.BigDecimal;

import net.daldanor.sdk.ActionListener;
import net.daldanor.sdk.OrcaCore;
import net.daldanor.sdk.VideoEnabledWebView;
import net.daldanor.sdk.util.FileUtils;
import net.daldanor.sdk.util.Logger;
import net.daldanor.sdk.util.Tools;
import net.daldanor.sdk.model.SessionHolder;
import net.daldanor.sdk.review.WebDialog;

public class Cocos2dxActivity extends Activity implements ActionListener {
	/**
	 * Static so ReviewWebViewClient can pass it to trackEvent; each onCreate overwrites it for
	 * every instance.
	 */
	static String sceneId;

	/**
	 * Set to this activity in onCreate; lifecycle and result handlers pass it to OrcaCore calls.
	 */
	Context context;

	final String logTag = "[ORCA] " + this.getClass().getSimpleName();

	// Set from Intent
	private String callbackObject;

	private int retryCount;

	/**
	 * These three are written by FullscreenChromeClient, which puts customView into
	 * customViewContainer and hides contentContainer while video plays full-screen.
	 */
	WebChromeClient.CustomViewCallback customViewCallback;
	View customView;
	FrameLayout customViewContainer;
	FrameLayout contentContainer;
	private FullscreenChromeClient chromeClient;

	/**
	 * Adds a web view for the local header file, with height from
	 * Tools.scaleForDisplayWidth(longer display side, 34), so both orientations get the same
	 * height; link loads go to ReviewWebViewClient.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void addReviewView(LinearLayout parent) {
		WebView wv = new WebView(this);
		wv.setWebViewClient(new ReviewWebViewClient(this));
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int displayWidth = Math.max(dm.widthPixels, dm.heightPixels);
		wv.loadUrl("file://" + SessionHolder.getHeaderPath());
		wv.getSettings().setJavaScriptEnabled(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						Tools.scaleForDisplayWidth(displayWidth, 34));
		wv.setLayoutParams(params);
		parent.addView(wv);
	}

	/**
	 * Sets the callback object.
	 *
	 * @param value
	 *          the obj
	 */
	private void setCallbackObject(String value) {
		this.callbackObject = value;
	}

	/**
	 * Like addReviewView but loads the banner file at base height 150 and sets no WebViewClient,
	 * so links load inside the view.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void addAdView(LinearLayout parent) {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int displayWidth = Math.max(dm.widthPixels, dm.heightPixels);
		WebView wv = new WebView(this);
		wv.loadUrl("file://" + SessionHolder.getBannerPath());
		wv.getSettings().setJavaScriptEnabled(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						Tools.scaleForDisplayWidth(displayWidth, 150));
		wv.setLayoutParams(params);
		parent.addView(wv);
	}

	/**
	 * Gets the callback object.
	 *
	 * @return the callback object
	 */
	private String getCallbackObject() {
		return this.callbackObject;
	}

	/**
	 * Takes the rest of the layout with the scene's content URL; chromeClient handles full-screen
	 * video and JSI exposes the view's JavaScript interface.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void addWebContentView(LinearLayout parent) {
		OrcaCore orca = OrcaCore.getInstance();
		VideoEnabledWebView wv = new VideoEnabledWebView(this);
		wv.setWebChromeClient(chromeClient);
		wv.addJavascriptInterface(new VideoEnabledWebView.JavascriptInterface(wv), "JSI");
		wv.loadUrl(orca.getSceneInfo("scontents"));
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		parent.addView(wv);
	}

	/**
	 * Called when the page is done: sends OnOrcaFinishedRp to the stored callback object through
	 * UnityPlayer, then closes.
	 */
	@Override
	public final void onAction() {
		Logger.debug(logTag, "Called [onFinishedRp]");
		UnityPlayer.UnitySendMessage(callbackObject, "OnOrcaFinishedRp", null);
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the WebDialog started on leaving; on RESULT_OK its reviewPageResult,
		// default 0, is sent as a BigDecimal, and the activity finishes on any result.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				double result = data.getDoubleExtra("reviewPageResult", 0);
				BigDecimal bigNum = new BigDecimal(result);
				OrcaCore orca = OrcaCore.getInstance();
				try {
					orca.sendEval(context, bigNum);
				} catch (Exception e) {
					Logger.error(logTag, "Got exception sendEvalution.", e);
				}
			}
			finish();
			break;
		}
	}

	/**
	 * Follows the same close checks as ReviewWebViewClient, except that a missing review page also
	 * calls reserved, and with review off it leaves full-screen video before finishing.
	 */
	@Override
	public void onBackPressed() {
		try {
			OrcaCore orca = OrcaCore.getInstance();
			orca.trackEvent(context, sceneId, 4);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception sendReviewPageStayTime.", e);
		}
		OrcaCore orca = OrcaCore.getInstance();
		String path = SessionHolder.getReviewPagePath();
		if (!FileUtils.exists(path)) {
			Logger.debug(logTag, "Cannot find the review page file.");
			// If review page was not exists, so call reserved.
			OrcaCore.reserved();
			finish();
			return;
		}
		try {
			String key = OrcaCore.getCurrentScene() + "," + orca.getSceneInfo("site");
			String value = SessionHolder.getReviewHistoryPath();
			if (FileUtils.fileContains(key, value)) {
				Logger.debug(logTag, "Already review sent, so review hide.");
				// If review page already sent, so call reserved.
				OrcaCore.reserved();
				finish();
				return;
			}
		} catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}

		// The "review" scene info must parse as an integer; otherwise NumberFormatException is
		// thrown here, outside any try.
		int reviewStatus = Integer.valueOf(orca.getSceneInfo("review"));
		if (reviewStatus == 1) {
			if (context != null) {
				Intent intent = new Intent(context, WebDialog.class);
				startActivityForResult(intent, 1);
			}
		} else {
			// With review off, a first back press exits full-screen video and a second one
			// finishes.
			if (customView != null) {
				chromeClient.onHideCustomView();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(logTag, "Called [onCreate]");
		Tools.setFullscreen(this);
		context = this;

		// retrieve info from Intent
		Intent intent = getIntent();
		sceneId = intent.getStringExtra("sceneId");
		setCallbackObject(intent.getStringExtra("callbackObject"));
		// The page lies in contentContainer; customViewContainer, hidden until then, shows
		// full-screen video.
		FrameLayout root = new FrameLayout(this);
		contentContainer = new FrameLayout(this);
		customViewContainer = new FrameLayout(this);
		customViewContainer.setVisibility(View.GONE);
		root.addView(contentContainer);
		root.addView(customViewContainer);
		chromeClient = new FullscreenChromeClient(this);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		contentContainer.addView(layout);
		setContentView(root);
		// Call order sets the stack: header first, then the banner only for creative "2" or "3" on
		// API 17 and above, then the content filling the rest.
		addReviewView(layout);
		String status = OrcaCore.getInstance().getSceneInfo("creative");
		// The "creative" scene info must be non-null, since equals is called on it.
		if (status.equals("2") || status.equals("3")) {
			if (Tools.isAtLeastApi17()) {
				addAdView(layout);
			}
		}
		addWebContentView(layout);
	}

	/**
	 * Codes 2 on pause and 3 on resume bracket stay time; failures are only logged, so
	 * OrcaCore.onPause still runs.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			OrcaCore orca = OrcaCore.getInstance();
			orca.trackEvent(context, sceneId, 2);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception sendReviewPageStayTime.", e);
		}
		OrcaCore.getInstance().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			OrcaCore orca = OrcaCore.getInstance();
			orca.trackEvent(context, sceneId, 3);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception sendReviewPageStayTime.", e);
		}
		OrcaCore.getInstance().onResume();
	}
}
