/*
 * Switches an Orca page into and out of full-screen video by moving the supplied view into the
 * activity's topLayout and toggling which of its two layers is visible.
 */
package net.daldanor.sdk;

import android.view.View;
import android.webkit.WebChromeClient;

final class OrcaWebChromeClient
extends WebChromeClient {
    private Orca activity;

    OrcaWebChromeClient(Orca activity) {
		this.activity = activity;
	}

	@Override
	public final void onHideCustomView() {
		// Does nothing when no video is shown, so repeated hide calls have no effect.
		if (activity.customView != null) {
			activity.customView.setVisibility(View.GONE);
			Orca.getTopLayout(activity).removeView(activity.customView);
			activity.customView = null;
			Orca.getTopLayout(activity).setVisibility(View.GONE);
			activity.customViewCallback.onCustomViewHidden();
			Orca.getBottomLayout(activity).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onShowCustomView(final View view, final CustomViewCallback callback) {
		// Stored so onHideCustomView can notify the WebView after removing the view.
		activity.customViewCallback = callback;
		Orca.getTopLayout(activity).addView(view);
		activity.customView = view;
		Orca.getBottomLayout(activity).setVisibility(View.GONE);
		Orca.getTopLayout(activity).setVisibility(View.VISIBLE);
		Orca.getTopLayout(activity).bringToFront();
	}
}
