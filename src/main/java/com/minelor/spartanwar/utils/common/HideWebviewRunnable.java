package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.utils.webview.WebViewManager;

final class HideWebviewRunnable implements Runnable {
	final boolean hidden;

	HideWebviewRunnable(boolean hidden) {
		this.hidden = hidden;
	}

	@Override
	public void run() {
		// Runs on the UI thread while holding CommonUtils.lock, then wakes the waiting caller.
		synchronized (CommonUtils.lock) {
			WebViewManager.hide(hidden);
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
