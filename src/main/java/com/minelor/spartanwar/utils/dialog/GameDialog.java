package com.minelor.spartanwar.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Alert dialog built by chained calls. Buttons fill the positive, negative and neutral places in
 * the order they are added; getClickedButton gives the index of the one clicked last, or -1.
 */
public class GameDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private static final int[] PLACES = { BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL };
	private final List<DialogInterface.OnClickListener> listeners = new ArrayList<DialogInterface.OnClickListener>();
	private int clickedButton = -1;

	public GameDialog(Context context) {
		super(context);
	}

	public GameDialog withTitle(int stringId) {
		setTitle(stringId);
		return this;
	}

	public GameDialog withMessage(String message) {
		setMessage(message);
		return this;
	}

	public GameDialog withButton(String text, DialogInterface.OnClickListener listener) {
		setButton(PLACES[listeners.size()], text, this);
		listeners.add(listener);
		return this;
	}

	public int getClickedButton() {
		return clickedButton;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		for (int i = 0; i < listeners.size(); i++) {
			if (PLACES[i] == which) {
				clickedButton = i;
				listeners.get(i).onClick(dialog, which);
			}
		}
	}
}
