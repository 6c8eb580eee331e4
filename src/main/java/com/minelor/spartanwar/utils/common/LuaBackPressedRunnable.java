/*
 * Runs the native back handler and stores its result before raising luaDone, so that
 * handleBackPressed reads a finished value.
 */
package com.minelor.spartanwar.utils.common;

final class LuaBackPressedRunnable implements Runnable {
	@Override
	public void run() {
		synchronized (CommonUtils.luaLock) {
			CommonUtils.luaResult = CommonUtils.callLuaOnBackPressed();
			CommonUtils.luaDone = true;
			CommonUtils.luaLock.notify();
		}
	}
}
