/*
 * Launches the game on a phone set up by Host and prints what its screen shows: each dialog shown
 * so far, with its title, message and whether it is still open, then the root layout's background
 * colour and each child's class, width and background.
 */
package com.minelor.spartanwar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: a phone launches the game, and what its screen shows is printed. Its name keeps it out
 * of the test run; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		Host.setUpPhone();
		GameActivity activity = Host.launch().get();

		System.out.println("== The screen of " + activity.getString(R.string.app_name));
		// getShownDialogs keeps dialogs that have since closed, so each line says whether it is
		// still showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			TextView message = dialog.findViewById(android.R.id.message);
			System.out.println("Dialog " + dialog.getClass().getSimpleName() + ": "
					+ (dialog instanceof AlertDialog ? org.robolectric.Shadows.shadowOf((AlertDialog) dialog).getTitle() : "")
					+ " / " + (message == null ? "" : message.getText()) + (dialog.isShowing() ? " (showing)" : " (closed)"));
		}
		// The cast expects a ColorDrawable background; %08X prints its ARGB value as eight hex
		// digits, alpha first.
		System.out.println("Root layout background: colour " + String.format("#%08X",
				((ColorDrawable) activity.getRootLayout().getBackground()).getColor()));
		for (int i = 0; i < activity.getRootLayout().getChildCount(); i++) {
			View child = activity.getRootLayout().getChildAt(i);
			System.out.println("Root layout child " + i + ": " + child.getClass().getSimpleName() + " "
					+ (child.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT ? "filling the layout" : "")
					+ ", background " + child.getBackground());
		}
	}
}
