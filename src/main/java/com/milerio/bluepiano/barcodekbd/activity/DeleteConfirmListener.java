package com.milerio.bluepiano.barcodekbd.activity;

import android.content.DialogInterface;

/**
 * Listener to delete a selected text macro.
 * 
 * 
 *
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * The owning DeleteClickListener.
	 */
	final DeleteClickListener owner;

	/**
	 * Creates a new DeleteConfirmListener.
	 * 
	 * @param owner
	 *            The owning DeleteClickListener.
	 */
	DeleteConfirmListener(DeleteClickListener owner) {
		this.owner = owner;
	}


	/**
	 * Handles the button click event for the selected list item.
	 * 
	 * Removes the selected item and updates the list view.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The position comes from when the row was bound; removing by index deletes whichever item
		// is at that index now.
		owner.owner.activity.shortcuts.remove(owner.position);
		owner.owner.activity.adapter.notifyDataSetChanged();
	}
}
