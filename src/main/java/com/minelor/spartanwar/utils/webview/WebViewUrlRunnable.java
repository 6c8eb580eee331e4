/*
 * Carries one link from LuaWebViewClient onto the GL thread, where run passes it to
 * CommonUtils.callLuaHandleWebViewURL unchanged.
 */
package com.minelor.spartanwar.utils.webview;

import com.minelor.spartanwar.utils.common.CommonUtils;

final class WebViewUrlRunnable implements Runnable {
	final String url;

	WebViewUrlRunnable(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		CommonUtils.callLuaHandleWebViewURL(url);
	}
}
