package com.milerio.bluepiano.barcodekbd.activity;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.android.bluepiano.full.R;

/**
 * Listener to handle the delete button press
 * 
 *
 */
class DeleteClickListener implements View.OnClickListener {
	/**
	 * The owning ShortcutListAdapter.
	 */
	final ShortcutListAdapter owner;
	/**
	 * The list position to delete.
	 */
	final int position;

	/**
	 * Creates a new DeleteClickListener.
	 * 
	 * @param owner
	 *            The owning ShortcutListAdapter.
	 * @param position
	 *            The list position to delete.
	 */
	DeleteClickListener(ShortcutListAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}


	/**
	 * Handles the click event on the delete button.
	 * 
	 * Opens a confirm deletion dialog to remove the selected item.
	 */
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
		builder.setTitle(R.string.barcodekbd_preferences_text_shortcuts_dialog_delete_title);
		builder.setMessage(R.string.barcodekbd_preferences_text_shortcuts_dialog_delete_message);
		// The item is removed only after confirmation; cancel leaves the list unchanged.
		builder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_delete_confirm, new DeleteConfirmListener(this));
		builder.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
		builder.show();
	}
}
