package com.minelor.spartanwar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in startGame for ACTION_SCREEN_OFF. The screen going off pauses the game as onStop
 * does.
 */
class ScreenOffReceiver extends BroadcastReceiver
{

	ScreenOffReceiver(GameActivity activity)
	{
		this.activity = activity;
	}

	final GameActivity activity;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		this.activity.pauseGame();
	}

}
