/*
 * Holds an error's id, message and detail string, so that CommonUtils.addFlurryError can report
 * them to FlurryAgent on the UI thread.
 */
package com.minelor.spartanwar.utils.common;

import com.flurry.android.FlurryAgent;

final class FlurryErrorRunnable implements Runnable {
	final String errorId;
	final String errorMessage;
	final String errorStr;

	FlurryErrorRunnable(final String errId, final String errMsg,
			final String errStr) {
		this.errorId = errId;
		this.errorMessage = errMsg;
		this.errorStr = errStr;
	}

	@Override
	public void run() {
		FlurryAgent.onError(this.errorId, this.errorMessage, this.errorStr);
	}
}
