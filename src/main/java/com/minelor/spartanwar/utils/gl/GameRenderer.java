package com.minelor.spartanwar.utils.gl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

final class GameRenderer implements GLSurfaceView.Renderer {
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// the engine sets up its GL state in init, once the size is known
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GL2JNILib.init(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GL2JNILib.step();
	}
}
