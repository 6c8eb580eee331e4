/*
 * Installs itself in onCreate as the process-wide handler for uncaught exceptions, keeping the
 * handler that was the default before. On a crash it logs the thread name and stack trace, calls
 * CommonUtils.killApp, passes the exception to the earlier handler and then exits with status 10.
 */
package com.minelor.spartanwar.utils.system;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.minelor.spartanwar.utils.common.CommonUtils;

public class GameApplication extends Application implements
		Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onCreate() {
		try {
			// Class.forName initializes AsyncTask's static state, and it does so on the thread
			// running onCreate, which is the main thread.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		super.onCreate();
		// From here on, every thread's uncaught exception reaches uncaughtException below, which
		// hands it on to the handler that was the default before.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * Returns false for every exception, so all of them take the crash path.
	 */
	private boolean shouldIgnore(Throwable e) {
		return false;
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if (!shouldIgnore(e)) {
			AppLog.logError(
					"GameApplication",
					String.format(
							"Application crashed on thread: %s\nwith uncaught exception: %s",
							t.getName(), Log.getStackTraceString(e)));
			CommonUtils.killApp();
			defaultHandler.uncaughtException(t, e);
			// Ends the process with status 10 if the earlier handler returns.
			System.exit(10);
		} else {
			AppLog.logWarning("GameApplication",
					String.format("Ignoring on thread: %s\n,exception: %s",
							t.getName(), Log.getStackTraceString(e)));
		}
	}
}
