/*
 * Posted by CommonUtils.onGameLoadingFinished to verify unverified store purchases on the UI
 * thread.
 */
package com.minelor.spartanwar.utils.common;

import com.minelor.spartanwar.utils.store.StoreUtils;

final class GameLoadedRunnable implements Runnable {

	@Override
	public void run() {
		StoreUtils.verifyUnverifiedPurchases();
	}

}
