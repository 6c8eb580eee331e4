/*
 * Relays a tap on an alert dialog's button from the UI thread to the GL view's event queue as an
 * AlertButtonRunnable carrying this listener and the button.
 */
package com.minelor.spartanwar.utils.common;

import android.content.DialogInterface;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.dialog.GameDialog;

class AlertClickListener implements DialogInterface.OnClickListener {
	final AlertViewRunnable owner;

	AlertClickListener(AlertViewRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// The cast relies on the dialog being the GameDialog that AlertViewRunnable builds.
		GameDialog dlg = (GameDialog) dialog;
		final int button = dlg.getClickedButton();
		GameActivity.currentActivity.glView
				.queueEvent(new AlertButtonRunnable(this, button));
	}
}
