/*
 * Carries a URL and frame to the UI thread and creates the web view there, then sets
 * CommonUtils.webviewDone under the lock and notifies the thread waiting in createWebview.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.utils.webview.WebViewManager;

final class CreateWebviewRunnable implements Runnable {
	final String url;
	final int x;
	final int y;
	final int width;
	final int height;

	CreateWebviewRunnable(String url, int x, int y, int w, int h) {
		this.url = url;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
	}

	@Override
	public void run() {
		synchronized (CommonUtils.lock) {
			WebViewManager.create(url, x, y, width, height);
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
