/*
 * Forwards init and release to native methods; no connection state is kept on the Java side.
 */
package com.minelor.spartanwar.utils.network;

public class ExtHttpConnection {
	public static void init() {
		initJNI();
	}

	public static void release() {
		releaseJNI();
	}

	private static native void initJNI();

	private static native void releaseJNI();
}
