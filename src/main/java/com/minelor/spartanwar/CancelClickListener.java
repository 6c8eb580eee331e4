package com.minelor.spartanwar;

/**
 * The Quit button of the GCM error dialogs 8 and 9: the game ends as with ExitClickListener.
 */
class CancelClickListener extends ExitClickListener
{

	CancelClickListener(GameActivity activity)
	{
		super(activity);
	}

}
