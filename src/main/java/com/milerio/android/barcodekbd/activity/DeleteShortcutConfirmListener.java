/*
 * Confirm-button handler that removes the shortcut at the captured position from the activity's
 * list and refreshes the adapter so the row disappears.
 */
package com.milerio.android.barcodekbd.activity;

import android.content.DialogInterface;

class DeleteShortcutConfirmListener implements DialogInterface.OnClickListener {
	final DeleteShortcutClickListener outer;

	DeleteShortcutConfirmListener(DeleteShortcutClickListener outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		outer.outer.activity.shortcuts.remove(outer.position);
		outer.outer.activity.adapter.notifyDataSetChanged();
	}
}
