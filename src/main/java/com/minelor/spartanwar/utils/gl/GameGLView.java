package com.minelor.spartanwar.utils.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * OpenGL ES 2 view of the game. queueEvent runs work on its GL thread; onPause and onResume stop
 * and restart rendering.
 */
public class GameGLView extends GLSurfaceView {
	public GameGLView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new GameRenderer());
	}
}
