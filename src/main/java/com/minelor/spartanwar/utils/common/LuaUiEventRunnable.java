package com.minelor.spartanwar.utils.common;

final class LuaUiEventRunnable implements Runnable {

	/**
	 * Queued onto the GL thread by onLuaUiEvent when the activity is released.
	 */
	@Override
	public void run() {
		CommonUtils.releaseJNI();
	}

}
