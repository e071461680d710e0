/*
 * Delete button handler for a row of the text shortcut list. It asks for confirmation in a dialog
 * and passes the confirmed delete, with this row's position, to DeleteShortcutConfirmListener.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.android.bluepiano.full.R;

class DeleteShortcutClickListener implements View.OnClickListener {
	final TextShortcutListAdapter outer;
	final int position;

	DeleteShortcutClickListener(TextShortcutListAdapter outer, int position) {
		this.outer = outer;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(outer.activity);
		dialogBuilder.setTitle(R.string.barcodekbd_preferences_text_shortcuts_dialog_delete_title);
		dialogBuilder.setMessage(R.string.barcodekbd_preferences_text_shortcuts_dialog_delete_message);
		dialogBuilder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_delete_confirm,
				new DeleteShortcutConfirmListener(this));
		// A null listener on Cancel just closes the dialog and leaves the list unchanged.
		dialogBuilder.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
		dialogBuilder.show();
	}
}
