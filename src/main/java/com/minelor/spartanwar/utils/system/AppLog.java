/*
 * Static wrappers over android.util.Log; logDebug and logDebugChunked both split text into pieces
 * of at most 1000 characters and log each piece at debug level.
 */
package com.minelor.spartanwar.utils.system;

import android.util.Log;

public class AppLog {
	public static void logException(String tag, Exception e) {
		Log.e(tag, Log.getStackTraceString(e));
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * For example, 2500 characters with size 1000 gives i = 0, 1, 2 and pieces [0,1000),
	 * [1000,2000) and [2000,2500). The size must be above zero or the division throws.
	 */
	public static void logChunked(String tag, String message, int size) {
		for (int i = 0; i <= message.length() / size; i++) {
			Log.d(tag,
					message.substring(i * size, (i + 1) * size > message.length() ? message
							.length() : (i + 1) * size));
		}
	}

	public static void logVerbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void logDebugChunked(String tag, String message) {
		logChunked(tag, message, 1000);
	}

	public static void logDebug(String tag, String msg) {
		logChunked(tag, msg, 1000);
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

}
