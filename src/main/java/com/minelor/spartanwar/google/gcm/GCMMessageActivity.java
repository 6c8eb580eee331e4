package com.minelor.spartanwar.google.gcm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.minelor.spartanwar.utils.notification.NotificationUtils;

/**
 * Shows a push that arrives while the game is not running, with the extras message and url, and
 * closes when its dialog does.
 */
public class GCMMessageActivity extends Activity implements DialogInterface.OnDismissListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog dialog = NotificationUtils.createDialog(this,
				getIntent().getStringExtra("message"), getIntent().getStringExtra("url"));
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		finish();
	}
}
