package com.minelor.spartanwar.utils.webview;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.minelor.spartanwar.GameActivity;

/**
 * The one web view that Lua opens over the game, in the root layout at a place and size in
 * pixels. Every call runs on the UI thread. A link followed in it goes to Lua instead of loading.
 */
public class WebViewManager {
	private static WebView webView = null;

	public static void create(String url, int x, int y, int width, int height) {
		webView = new WebView(GameActivity.currentActivity);
		webView.setWebViewClient(new LuaWebViewClient());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = x;
		params.topMargin = y;
		GameActivity.currentActivity.getRootLayout().addView(webView, params);
		webView.loadUrl(url);
	}

	/**
	 * Keeps the size and moves the top left corner to x, y.
	 */
	public static void move(int x, int y) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webView.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		webView.setLayoutParams(params);
	}

	public static void hide(boolean hidden) {
		webView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
	}

	public static void destroy() {
		GameActivity.currentActivity.getRootLayout().removeView(webView);
		webView.destroy();
		webView = null;
	}
}
