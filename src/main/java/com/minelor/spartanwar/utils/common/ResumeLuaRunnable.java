package com.minelor.spartanwar.utils.common;

final class ResumeLuaRunnable implements Runnable {

	/**
	 * Queued onto the GL thread by resumeLua; it only forwards the resume.
	 */
	@Override
	public void run() {
		CommonUtils.callLuaOnResume();
	}

}
