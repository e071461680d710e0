package com.milerio.bluepiano.barcodekbd.activity;

import android.widget.CompoundButton;

import com.milerio.android.bluepiano.full.R;

/**
 * Listener to update the keystroke mode summary
 * 
 *
 */
class KeystrokeSummaryListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The owning AddShortcutClickListener object
	 */
	final AddShortcutClickListener owner;

	/**
	 * Creates a new KeystrokeSummaryListener.
	 * 
	 * @param owner
	 *            the owning AddShortcutClickListener object
	 */
	KeystrokeSummaryListener(AddShortcutClickListener owner) {
		this.owner = owner;
	}

	/**
	 * Handles check events from the given button view.
	 * 
	 * Shows the keystroke summary for the checked or unchecked state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The summary text is shown on the checkbox itself, so it replaces the checkbox label on
		// each toggle.
		if (isChecked) {
			// enabledCheckBox is the widget most recently assigned by the add or edit dialog, so
			// this updates only the open dialog.
			owner.activity.enabledCheckBox.setText(owner.activity.getString(R.string.barcodekbd_data_modifier_keystroke_summary_on));
		} else {
			owner.activity.enabledCheckBox.setText(owner.activity.getString(R.string.barcodekbd_data_modifier_keystroke_summary_off));
		}
	}
}
