package com.minelor.spartanwar;

import android.content.DialogInterface;

/**
 * The button that ends the game: the activity finishes, and onDestroy releases everything and
 * ends the process.
 */
class ExitClickListener implements DialogInterface.OnClickListener
{

	ExitClickListener(GameActivity activity)
	{
		this.activity = activity;
	}

	final GameActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.activity.finish();
	}

}
