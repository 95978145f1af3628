/*
 * Shows a full-screen review page built from web views and reports the user's actions to OrcaCore.
 * launchScene asks OrcaCore whether the scene can be shown and, if so, starts this activity with
 * the scene ID. onCreate copies that ID into the static sceneId that later tracking calls read.
 * initialize has to run first, because it stores the static appContext used by tracking,
 * evaluation and the dialog intent. Leaving the page, by back press or by the close link handled
 * in OrcaWebViewClient, either finishes at once or opens WebDialog with request code 1, whose
 * result onActivityResult sends as an evaluation before finishing.
 */
package net.daldanor.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.IOException;
import java.math.BigDecimal;

import net.daldanor.sdk.model.SessionHolder;
import net.daldanor.sdk.review.WebDialog;
import net.daldanor.sdk.util.FileUtils;
import net.daldanor.sdk.util.Logger;
import net.daldanor.sdk.util.Tools;

/**
 * レビューページを表示するアクティビティ。
 */
public class Orca
extends Activity {
	/**
	 * ログ用タグ.
	 */
	final String logTag = "[ORCA] " + getClass().getSimpleName();

	private static final Orca instance = new Orca();
	private ActionListener listener;
	/**
	 * Callback from the last onShowCustomView, notified when the video view is removed.
	 */
	WebChromeClient.CustomViewCallback customViewCallback;
	private OrcaWebChromeClient chromeClient;
	/**
	 * Set by OrcaWebChromeClient while a full-screen video view is shown; when it is non-null,
	 * back press hides the video instead of finishing.
	 */
	View customView;
	private FrameLayout topLayout;
	private FrameLayout bottomLayout;
	
	private int pendingRequest;
	/**
	 * Static, so OrcaWebViewClient reads it too; it holds the scene ID from the last onCreate and
	 * is null if the starting intent carried none.
	 */
	static String sceneId;
	
    // アプリケーションコンテキスト
	static Context appContext;
	
    /**
     * コンストラクタ.
     */
    public Orca() {
    }

	/**
	 * OrcaCoreに問い合わせた結果を返す.
	 * @param query 問い合わせ値
	 * @return 戻り値
	 */
	private static int queryValue(final String query){
		// Returns OrcaCore's answer unchanged, using the static appContext, so it depends on
		// initialize having stored it.
		return OrcaCore.getInstance().checkRecommendPage(Orca.appContext, query);
	}

	/**
	 * Orcaレビューページに遷移させるメソッド。
	 * @param activity アクティビティ
	 * @param sceneId シーンID
	 * @param rate レート
	 * @param titleHex タイトル
	 * @param l リスナー
	 */
	private void launchScene(final Activity activity, final String sceneId, final int rate, final String titleHex, final ActionListener l) {
		// Stays false if showRecommendPage throws, so a failure is only logged and nothing is
		// started.
		boolean exist = false;
		try {
			exist = OrcaCore.getInstance().showRecommendPage(activity, sceneId, rate, titleHex);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}
		
		// 表示可能な場合はこのアクティビティを起動する。
		if(exist){
			Intent intent = new Intent(activity.getApplication(), Orca.class);
			// The scene ID travels as the "sceneId" extra, which onCreate reads back into the
			// static field.
			intent.putExtra("sceneId", sceneId);
			activity.startActivity(intent);
		}
	}
	
	/**
	 * デフォルト初期化。
	 * @param appContext アプリケーションコンテキスト
	 * @param clientId クライアントID
	 * @param password パスワード
	 */
	private void initialize(final Context appContext, final String clientId, final String password) {
		// Stored before the try block, so it is set even when the steps below fail.
		Orca.appContext = appContext;
		try {
            // Deletion and configure share one try block, so if removing the old session directory
            // throws, configure is skipped and only a log entry remains.
            String sessionDir = "/Orca/";
            // アプリ用ディレクトリ配下のデータを削除
            FileUtils.deleteRecursively(Tools.getAppDirectory(Orca.appContext.getApplicationContext(), sessionDir));

            // 利用準備
			OrcaCore.getInstance().configure(appContext, clientId, password);
			
		} catch (IOException e) {
			Logger.error(logTag, "Got IOException.", e);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}
	}

	/**
	 * シーン情報を送信する.
	 * @param appContext アプリケーションコンテキスト
	 */
	private void showRecommendPage(final Context appContext, final String rate, final String titleHex, final String landmarkHex, final String user){
		try {
			// Forwards the values unchanged to OrcaCore.sendSceneStatuses; any exception is logged
			// rather than passed to the caller.
			OrcaCore.getInstance().sendSceneStatuses(appContext, rate, titleHex, landmarkHex, user);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception getRecommendPage.", e);
		}
	}
	@JavascriptInterface
	public void sendVideoTracking(final Context appContext, final int trackingType, final int trackingTime) {
		Logger.debug(logTag, "[sendVideoTracking] trackingType = " + trackingType + ", trackingTime = " + trackingTime);
		OrcaCore core = OrcaCore.getInstance();
		try {
			core.sendVTrack(appContext, trackingType, trackingTime);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception sendVideoTracking.", e);
		}
	}

	/**
	 * WebViewを用いて上部領域に広告を表示する。
	 * @param layout 追加先のレイアウト
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void addTopWebView(LinearLayout layout){
		WebView adWebView = new WebView(Orca.this);
		adWebView.setWebViewClient(new OrcaWebViewClient(Orca.this));

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Uses the longer side of the display, so a 1080x1920 screen passes 1920 in either
		// orientation.
		int screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		adWebView.loadUrl("file://" + SessionHolder.getHeaderPath());
		adWebView.getSettings().setJavaScriptEnabled(true);

		// Full width; the height comes from Tools.scaleForDisplayWidth with the long side and 34,
		// where the banner uses 150.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Tools.scaleForDisplayWidth(screenWidth, 34));
		adWebView.setLayoutParams(lp);
		layout.addView(adWebView);
	}
	/**
	 * WebViewを用いて下部領域にバナーを表示する。
	 * @param layout 追加先のレイアウト
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void addBottomWebView(LinearLayout layout){
	    DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = Math.max(metrics.widthPixels, metrics.heightPixels);
		WebView adWebView = new WebView(Orca.this);
		adWebView.loadUrl("file://" + SessionHolder.getBannerPath());
		adWebView.getSettings().setJavaScriptEnabled(true);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Tools.scaleForDisplayWidth(screenWidth, 150));
		adWebView.setLayoutParams(lp);
		layout.addView(adWebView);
	}
	/**
	 * 共有インスタンスを返す。
	 * @return インスタンス
	 */
	private static Orca getInstance() {
			return instance;
	}

	// OrcaWebChromeClientから参照するレイアウト
	static FrameLayout getTopLayout(Orca orca) {
		return orca.topLayout;
	}

	static FrameLayout getBottomLayout(Orca orca) {
		return orca.bottomLayout;
	}

	/**
	 * WebViewを用いて中央領域にスクロールコンテンツを表示する。
	 * @param layout 追加先のレイアウト
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void addContentWebView(LinearLayout layout){
	    OrcaCore core = OrcaCore.getInstance();
		VideoEnabledWebView scrollWebView = new VideoEnabledWebView(Orca.this);
		// chromeClient must already exist, which onCreate ensures by creating it before calling
		// this method; it lets the page switch to full-screen video.
		scrollWebView.setWebChromeClient(chromeClient);
		// Page scripts reach a VideoEnabledWebView.JavascriptInterface bound to this view under
		// the name "JSI".
		scrollWebView.addJavascriptInterface(new VideoEnabledWebView.JavascriptInterface(scrollWebView), "JSI");
	    // The page address is the scene's "scontents" value from OrcaCore.
	    scrollWebView.loadUrl(core.getSceneInfo("scontents"));
		scrollWebView.getSettings().setJavaScriptEnabled(true);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollWebView.setLayoutParams(lp);
		layout.addView(scrollWebView);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// Request code 1 is the WebDialog started from onBackPressed or OrcaWebViewClient.
		case 1:
			if( resultCode == Activity.RESULT_OK ) {
				// A missing extra yields 0.0; a value such as 4.5 becomes BigDecimal 4.5 and is
				// sent with the static appContext.
				double reviewResult = data.getDoubleExtra("reviewPageResult", 0.0);
				BigDecimal result = new BigDecimal(reviewResult);
				OrcaCore core = OrcaCore.getInstance();
				try {
					core.sendEval(appContext, result);
				} catch (Exception e) {
					Logger.error(logTag, "Got exception sendEvalution.", e);
				}
			}
			// Runs for any result code, so cancelling the dialog also ends the page, just without
			// sending an evaluation.
			OrcaCore.reserved();
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
	    Logger.debug(logTag, "Called [onBackPressed]");
		try {
			// Sends event code 4, the same code OrcaWebViewClient sends for the close link;
			// onPause sends 2 and onResume 3.
			OrcaCore.getInstance().trackEvent(appContext, Orca.sceneId, 4);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception sendReviewPageStayTime.", e);
		}
	    OrcaCore core = OrcaCore.getInstance();
	    // レビュー送信済の場合trueが返る
	    try {
		    // Looks for "<current scene>,<site>" in the review history file, e.g. scene s1 on site
		    // a gives "s1,a"; if the check throws, it is logged and the steps below still run.
		    boolean isContain = FileUtils.fileContains(OrcaCore.getCurrentScene() + "," + core.getSceneInfo("site"), SessionHolder.getReviewHistoryPath());
		    if(isContain){
				Logger.debug(logTag, "Already review sent, so review hide.");
				OrcaCore.reserved();
				finish();
				return;
		    }
		} catch (Exception e) {
			Logger.error(logTag, "Got exception.", e);
		}
		
	    // A review value of 1 opens WebDialog, whose result returns through onActivityResult; if
	    // appContext is null, nothing is started and the page stays open.
	    int review = Integer.valueOf(core.getSceneInfo("review"));
	    if (review == 1) {
		    if (Orca.appContext != null) {
				Intent intent = new Intent(Orca.appContext, WebDialog.class);
				startActivityForResult(intent, 1);
		    }
	    }else{
			// For any other value, an open full-screen video is closed first, and the page
			// finishes only when none is shown, so leaving from video takes a second back press.
			if(customView != null){
			    chromeClient.onHideCustomView();
			} else {
				finish();
			}
	    }
	}
	
	@Override
	@SuppressLint("JavascriptInterface")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(logTag, "Called [RpWebView onCreate]");
		// シーンID
		sceneId = getIntent().getStringExtra("sceneId");
		
		Tools.setFullscreen(this);
		
		// The page lies in bottomLayout; topLayout, hidden until then, shows full-screen video.
		FrameLayout rootLayout = new FrameLayout(this);
		bottomLayout = new FrameLayout(this);
		topLayout = new FrameLayout(this);
		topLayout.setVisibility(View.GONE);
		rootLayout.addView(bottomLayout);
		rootLayout.addView(topLayout);
		// Created before the web views because addContentWebView hands this client to the content
		// view.
		chromeClient = new OrcaWebChromeClient(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		bottomLayout.addView(layout);
		this.setContentView(rootLayout);

		// Children stack in call order, so when the banner is added it sits between the header and
		// the content.
		addTopWebView(layout);
		String creativeVersion = OrcaCore.getInstance().getSceneInfo("creative");
		// The banner is added only for creative "2" or "3" when Tools.isAtLeastApi17() holds;
		// other values give only the header and the content.
		if ((creativeVersion.equals("2") || (creativeVersion.equals("3"))) && Tools.isAtLeastApi17()) {
			addBottomWebView(layout);
		}
		addContentWebView(layout);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	
	@Override
	public void onPause() {
		super.onPause();
	    Logger.debug(logTag, "Called [onPause]");
		try {
			// Event code 2 is sent after the superclass call and before OrcaCore is told of the
			// pause; a tracking failure is logged and does not stop that notice.
			OrcaCore.getInstance().trackEvent(appContext, Orca.sceneId, 2);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception sendReviewPageStayTime.", e);
		}
		
	    OrcaCore.getInstance().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	    Logger.debug(logTag, "Called [onResume]");
		try {
			// Event code 3 is sent before OrcaCore.onResume, and a tracking failure is logged
			// without skipping it.
			OrcaCore.getInstance().trackEvent(appContext, Orca.sceneId, 3);
		} catch (Exception e) {
			Logger.error(logTag, "Got exception sendReviewPageStayTime.", e);
		}
		
		OrcaCore.getInstance().onResume();
	}
}
