package com.milerio.bluepiano.barcodekbd.activity;

import android.widget.CompoundButton;

import com.milerio.android.bluepiano.full.R;

/**
 * Listener to update the keystroke mode summary
 * 
 *
 */
class EditKeystrokeListener implements CompoundButton.OnCheckedChangeListener {
	/**
	 * The owning EditClickListener object
	 */
	final EditClickListener owner;

	/**
	 * Creates a new EditKeystrokeListener.
	 * 
	 * @param owner
	 *            the owning EditClickListener object
	 */
	EditKeystrokeListener(EditClickListener owner) {
		this.owner = owner;
	}

	/**
	 * Handles check events from the given button view.
	 * 
	 * Shows the keystroke summary for the checked or unchecked state.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// owner.owner is the list adapter, reached through the edit listener.
			owner.owner.activity.enabledCheckBox.setText(owner.owner.activity.getString(R.string.barcodekbd_data_modifier_keystroke_summary_on));
		} else {
			owner.owner.activity.enabledCheckBox.setText(owner.owner.activity.getString(R.string.barcodekbd_data_modifier_keystroke_summary_off));
		}
	}

}
