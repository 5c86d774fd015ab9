package com.greedygame.android.ads_head.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's full-screen (HTML5) video view over the window that holds the ad web view, and
 * takes it away again.
 */
class VideoChromeClient extends WebChromeClient {

	private View customView = null;
	private CustomViewCallback customViewCallback = null;

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Only one custom view at a time; a second one is refused by telling its callback it is
		// hidden.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}
		// Added to the root view of the EngageWebView for this context, covering the whole window.
		ViewGroup root = (ViewGroup) EngageWebView.getInstanceWithContext(view.getContext()).getRootView();
		customView = view;
		customViewCallback = callback;
		root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onHideCustomView() {
		// Hiding with nothing shown does nothing.
		if (customView == null)
			return;
		// The view may already have been detached.
		ViewGroup parent = (ViewGroup) customView.getParent();
		if (parent != null)
			parent.removeView(customView);
		customView = null;
		customViewCallback.onCustomViewHidden();
		customViewCallback = null;
	}
}
