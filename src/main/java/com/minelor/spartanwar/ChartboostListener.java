package com.minelor.spartanwar;

import com.chartboost.sdk.ChartboostDelegate;

/**
 * Chartboost asks it before it shows an interstitial: one is shown only while the game runs.
 */
class ChartboostListener implements ChartboostDelegate
{

	ChartboostListener(GameActivity activity)
	{
		this.activity = activity;
	}

	final GameActivity activity;

	@Override
	public boolean shouldDisplayInterstitial(String location)
	{
		return !this.activity.gamePaused;
	}

}
