/*
 * Calls closeSession on the current game activity; SocialUtils posts it to the UI thread.
 */
package com.minelor.spartanwar.utils.social;

import com.minelor.spartanwar.GameActivity;

final class CloseSessionRunnable implements Runnable {

	@Override
	public void run() {
		GameActivity.currentActivity.closeSession();
	}
}
