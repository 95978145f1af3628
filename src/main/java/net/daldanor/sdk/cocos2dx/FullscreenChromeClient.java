/*
 * Switches the owning activity between its page and a full-screen custom view, such as HTML5
 * video, by writing the activity's customView, callback and container visibility directly.
 */
package net.daldanor.sdk.cocos2dx;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * クライアントの WebView で HTML5 機能を有効化し フルスクリーン表示・解除 を実現する WebChromeClient 実装
 */
final class FullscreenChromeClient extends WebChromeClient {
	private Cocos2dxActivity activity;

	FullscreenChromeClient(Cocos2dxActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onHideCustomView() {
		if (activity.customView != null) {
			activity.customView.setVisibility(View.GONE);
			activity.customViewContainer.removeView(activity.customView);
			activity.customView = null;
			activity.customViewContainer.setVisibility(View.GONE);
			// Tells WebView the view is hidden once it is detached.
			activity.customViewCallback.onCustomViewHidden();
			// show the content view.
			activity.contentContainer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// Kept for onHideCustomView, which must call it to end full-screen mode.
		activity.customViewCallback = callback;
		activity.customViewContainer.addView(view);
		activity.customView = view;
		activity.contentContainer.setVisibility(View.GONE);
		activity.customViewContainer.setVisibility(View.VISIBLE);
		activity.customViewContainer.bringToFront();
	}

}
