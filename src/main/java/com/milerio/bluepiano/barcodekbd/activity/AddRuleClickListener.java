package com.milerio.bluepiano.barcodekbd.activity;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;

/**
 * Listener to handle the add button press
 * 
 *
 */
class AddRuleClickListener implements View.OnClickListener {
	/**
	 * The owning AddShortcutClickListener.
	 */
	final AddShortcutClickListener owner;

	/**
	 * The owning dialog.
	 */
	final AlertDialog dialog;

	/**
	 * Creates a new AddRuleClickListener.
	 * 
	 * @param owner
	 *            the owning AddShortcutClickListener.
	 * @param dialog
	 *            the owning dialog.
	 */
	AddRuleClickListener(AddShortcutClickListener owner, AlertDialog dialog) {
		this.owner = owner;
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
		// Reads the fields the add dialog stored on the activity; these are replaced each time a
		// new dialog opens.
		String sOld = owner.activity.commandInput.getText().toString();
		String sNew = owner.activity.replacementInput.getText().toString();
		final boolean isSelected = owner.activity.enabledCheckBox.isChecked();

		// Only the command text is validated; the description may be empty, and the list then
		// shows the command instead.
		if (owner.activity.validateRule(sOld)) {
			BluePianoTextShortcutListActivity.logger.debug("Dialog.BUTTON_POSITIVE: vor check rule");
			// The description is passed first and the command second; the new item is never the
			// standard text.
			owner.activity.shortcuts.add(new DeviceTargetPreference(sNew, sOld, false, isSelected));
			owner.activity.adapter.notifyDataSetChanged();
			// The dialog stays open when validation fails, so the user can correct the input.
			dialog.dismiss();
		}
	}
}
