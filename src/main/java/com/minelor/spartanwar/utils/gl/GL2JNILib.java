package com.minelor.spartanwar.utils.gl;

import android.view.ViewGroup;

import com.minelor.spartanwar.GameActivity;

/**
 * Bridge to the native renderer. createView makes the GL view and puts it into the root layout;
 * the renderer hands the surface size and each frame to the engine.
 */
public class GL2JNILib {
	public static native void init(int width, int height);

	public static native void step();

	public static void createView() {
		GameActivity activity = GameActivity.currentActivity;
		activity.glView = new GameGLView(activity);
		activity.getRootLayout().addView(activity.glView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
