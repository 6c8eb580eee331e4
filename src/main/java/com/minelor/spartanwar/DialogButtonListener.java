package com.minelor.spartanwar;

import android.content.DialogInterface;

import com.minelor.spartanwar.google.gcm.GcmHelper;

/**
 * The retry button of the GCM error dialogs 8 and 9: registration is asked for again.
 */
class DialogButtonListener implements DialogInterface.OnClickListener
{

	DialogButtonListener(GameActivity activity, int id)
	{
		this.activity = activity;
		this.id = id;
	}

	final GameActivity activity;
	final int id;

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		GcmHelper.register(this.activity);
	}

}
