/*
 * Clears the game view's splash background and requests garbage collection; scheduled through the
 * activity's own delayedHandler.
 */
package com.minelor.spartanwar;

class ClearBackgroundDelayedRunnable implements Runnable
{

	ClearBackgroundDelayedRunnable(GameActivity activity)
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
