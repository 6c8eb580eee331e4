package com.minelor.spartanwar;

import com.tapjoy.TapjoyLog;

/**
 * Posted by initTapjoy on a first launch, tapjoyInitDelay ms after the connect request: the
 * connect has had its time, so the logging turned on for it is turned off again.
 */
class TapjoyInitTask implements Runnable
{

	TapjoyInitTask(GameActivity activity)
	{
		this.activity = activity;
	}

	final GameActivity activity;

	public void run()
	{
		TapjoyLog.enableLogging(false);
	}

}
