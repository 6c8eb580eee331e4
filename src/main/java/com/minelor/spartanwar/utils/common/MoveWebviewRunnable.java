package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.utils.webview.WebViewManager;

final class MoveWebviewRunnable implements Runnable {
	final int x;
	final int y;

	MoveWebviewRunnable(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public void run() {
		// Runs on the UI thread while holding CommonUtils.lock, then wakes the waiting caller.
		synchronized (CommonUtils.lock) {
			WebViewManager.move(x, y);
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
