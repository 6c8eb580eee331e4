package com.minelor.spartanwar.utils.common;

final class AlertButtonRunnable implements Runnable {
	final AlertClickListener listener;
	final int button;

	AlertButtonRunnable(AlertClickListener listener, int button) {
		this.listener = listener;
		this.button = button;
	}

	/**
	 * Runs on the GL thread and hands the index of the clicked button to Lua.
	 */
	@Override
	public void run() {
		CommonUtils.callLuaOnAlertViewCanceled(button);
	}
}
