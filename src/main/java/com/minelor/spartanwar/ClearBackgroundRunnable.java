/*
 * Clears the game view's background and requests garbage collection; posted 3000 ms after startup
 * through mainHandler.
 */
package com.minelor.spartanwar;

class ClearBackgroundRunnable implements Runnable
{

	ClearBackgroundRunnable(GameActivity activity)
	{
		this.activity = activity;
	}
	
	final GameActivity activity;
	public void run()
	{
		this.activity.glView.setBackgroundResource(0);
		System.gc();
	}

}
