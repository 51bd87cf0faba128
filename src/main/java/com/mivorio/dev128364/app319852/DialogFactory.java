package com.mivorio.dev128364.app319852;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/** The screens' shared dialog (id 0): a note that the screen uses the data connection. */
final class DialogFactory {

	private DialogFactory() {
	}

	static Dialog createDialog(Activity activity) {
		return new AlertDialog.Builder(activity)
				.setMessage(R.string.data_mode_message)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
