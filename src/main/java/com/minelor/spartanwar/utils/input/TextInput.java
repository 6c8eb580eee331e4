/*
 * Static pair that passes init and release on to native code and holds nothing itself.
 */
package com.minelor.spartanwar.utils.input;

public class TextInput {
	public static void init() {
		initJNI();
	}

	public static void release() {
		releaseJNI();
	}

	private static native void initJNI();

	private static native void releaseJNI();
}
