package com.milerio.bluepiano.barcodekbd.activity;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;

/**
 * Listener to handle the save button press function
 * 
 *
 */
class EditSaveClickListener implements View.OnClickListener {
	/**
	 * The owning EditClickListener.
	 */
	final EditClickListener owner;

	final DeviceTargetPreference item;

	/**
	 * The owning dialog.
	 */
	final AlertDialog dialog;

	/**
	 * Creates a new EditSaveClickListener.
	 * 
	 * @param owner
	 *            the owning EditClickListener.
	 * @param item
	 *            the edit item itself.
	 * @param dialog
	 *            the owning dialog.
	 */
	EditSaveClickListener(EditClickListener owner, DeviceTargetPreference item, AlertDialog dialog) {
		this.owner = owner;
		this.item = item;
		this.dialog = dialog;
	}


	/**
	 * Handles button click.
	 * 
	 * Checks the validity of the rule and stores it in local array if valid.
	 * Closes the dialog after handling.
	 */
	@Override
	public void onClick(View v) {
		// In the edit dialog, the command is read as sNew and the description as sOld, the reverse
		// of the add dialog.
		String sNew = owner.owner.activity.commandInput.getText().toString();
		String sOld = owner.owner.activity.replacementInput.getText().toString();

		// Validation uses the command text, the same rule as when adding.
		if (owner.owner.activity.validateRule(sNew)) {
			// A null item means the row could not be resolved; the dialog still closes, with no
			// change.
			if (item != null) {
				item.setName(sNew);
				item.setPackageName(sOld);
				item.setSelected(owner.owner.activity.enabledCheckBox.isChecked());
			}
			owner.owner.activity.adapter.notifyDataSetChanged();
			dialog.dismiss();
		}

	}

}
