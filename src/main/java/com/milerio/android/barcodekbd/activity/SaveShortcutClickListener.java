/*
 * Save-button handler for the shortcut edit dialog. It validates the entered rule through the
 * activity, and only if the rule is valid copies the text, title and keystroke flag into the
 * edited item, refreshes the list and closes the dialog.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.android.barcodekbd.preference.PolicyItem;

class SaveShortcutClickListener implements View.OnClickListener {

	final EditShortcutClickListener outer;
	final AlertDialog dialog;
	final PolicyItem item;

	SaveShortcutClickListener(EditShortcutClickListener outer, PolicyItem item, AlertDialog dialog) {
		this.outer = outer;
		this.item = item;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		String shortcutValue = outer.outer.activity.textInput.getText().toString();

		// For an invalid rule, validateShortcutRule has already shown the error toast, and the
		// dialog stays open so the rule can be corrected.
		if (outer.outer.activity.validateShortcutRule(shortcutValue)) {
			if (item != null) {
				item.setName(shortcutValue);
				item.setPackageName(outer.outer.activity.titleInput.getText().toString());
				item.setSelected(outer.outer.activity.keystrokesCheckBox.isChecked());
				outer.outer.activity.adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		}
	}
}
