package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.utils.webview.WebViewManager;

final class DestroyWebviewRunnable implements Runnable {
	@Override
	public void run() {
		// Runs on the UI thread while holding CommonUtils.lock, then wakes the waiting caller.
		synchronized (CommonUtils.lock) {
			WebViewManager.destroy();
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
