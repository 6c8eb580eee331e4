package com.minelor.spartanwar;

/**
 * The part of the tracker setup that initMobileAppTracker runs on its own thread.
 */
class MobileAppTrackerSetupTask implements Runnable
{

	MobileAppTrackerSetupTask(GameActivity activity)
	{
		this.activity = activity;
	}

	final GameActivity activity;

	public void run()
	{
		GameActivity.mobileAppTracker.setPackageName(this.activity.getPackageName());
	}

}
