package com.minelor.spartanwar.utils.audio;

public class AudioEngine {
	public static void init() {
		initJNI();
	}

	public static void release() {
		releaseJNI();
	}

	/**
	 * Called from GameActivity.onPause and onResume once the GL view exists.
	 */
	public static native void pause();

	public static native void resume();

	private static native void initJNI();

	private static native void releaseJNI();
}
