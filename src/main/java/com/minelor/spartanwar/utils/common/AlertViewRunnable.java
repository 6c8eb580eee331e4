/*
 * Builds and shows a non-cancelable alert with a single OK button on the UI thread, then wakes the
 * thread blocked in CommonUtils.showAlertView.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.dialog.GameDialog;

final class AlertViewRunnable implements Runnable {
	final int titleId;
	final String message;

	AlertViewRunnable(int stringId, String message) {
		this.titleId = stringId;
		this.message = message;
	}

	@Override
	public void run() {
		synchronized (CommonUtils.lock) {
			GameDialog dlg = new GameDialog(GameActivity.currentActivity);
			dlg.withTitle(titleId)
					.withMessage(message == null ? "" : message)
					.withButton(GameActivity.currentActivity
							.getString(com.minelor.spartanwar.R.string.ok), new AlertClickListener(this))
					.setCancelable(false);
			dlg.show();
			// The flag is raised once the dialog is shown, not when it is dismissed, so the
			// waiting caller resumes while the alert is still open.
			CommonUtils.webviewDone = true;
			CommonUtils.lock.notify();
		}
	}
}
