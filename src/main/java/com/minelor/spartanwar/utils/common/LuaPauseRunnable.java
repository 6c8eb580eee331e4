/*
 * Calls the native pause hook when CommonUtils.pauseLua queues it.
 */
package com.minelor.spartanwar.utils.common;

final class LuaPauseRunnable implements Runnable {

	@Override
	public void run() {
		CommonUtils.callLuaOnPause();
	}

}
