package com.minelor.spartanwar.utils.network;

public class NetUtils {
	public static void init() {
		initJNI();
	}

	public static void release() {
		releaseJNI();
	}

	/**
	 * The engine's key, which SecurityUtils uses when it is given none.
	 */
	public static native String fuck();

	private static native void initJNI();

	private static native void releaseJNI();
}
