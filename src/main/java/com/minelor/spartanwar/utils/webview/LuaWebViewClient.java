package com.minelor.spartanwar.utils.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.minelor.spartanwar.GameActivity;

final class LuaWebViewClient extends WebViewClient {
	/**
	 * The link is handed to Lua on the GL thread, and the web view does not load it.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		GameActivity.currentActivity.glView.queueEvent(new WebViewUrlRunnable(url));
		return true;
	}
}
