/*
 * Edit handler for a row of the text shortcut list. It inflates the add/edit dialog and stores its
 * text, title and keystroke checkbox views on the activity, where the save and checkbox listeners
 * read them. It fills those views from the row's item and shows the dialog. The save and
 * rule-helper buttons get their listeners only after show, so an invalid rule keeps the dialog
 * open.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.milerio.android.barcodekbd.preference.PolicyItem;
import com.milerio.android.bluepiano.full.R;

class EditShortcutClickListener implements View.OnClickListener {

	final TextShortcutListAdapter outer;
	final int position;

	EditShortcutClickListener(TextShortcutListAdapter outer, int position) {
		this.outer = outer;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(outer.activity);
		dialogBuilder.setTitle(R.string.barcodekbd_preferences_text_shortcuts_edit);
		View inputDialog = outer.activity.getLayoutInflater().inflate(
				R.layout.dialog_quicktext_add_edit, null);
		dialogBuilder.setView(inputDialog);

		// These activity fields are overwritten each time a dialog opens, so the other listeners
		// read the views of the dialog opened last.
		outer.activity.textInput = (EditText) inputDialog.findViewById(R.id.quicktextText);
		outer.activity.titleInput = (EditText) inputDialog.findViewById(R.id.quicktextReadableTitle);
		outer.activity.keystrokesCheckBox = (CheckBox) inputDialog.findViewById(R.id.quicktext_keystrokes);
		// Add OnCheckChanged listener
		outer.activity.keystrokesCheckBox.setOnCheckedChangeListener(new KeystrokeCheckedChangeListener(this));

		// A null item leaves the inputs empty, and the save listener then ignores the click.
		final PolicyItem item = (PolicyItem) outer.activity.adapter.getItem(position);
		if (item != null) {
			outer.activity.textInput.setText(item.getName());
			outer.activity.titleInput.setText(item.getPackageName());
			outer.activity.keystrokesCheckBox.setChecked(item.isSelected());

			// Show the summary matching the current state
			if (item.isSelected()) {
				final String summaryText = outer.activity
						.getString(R.string.barcodekbd_data_modifier_keystroke_summary_on);
				outer.activity.keystrokesCheckBox.setText(summaryText);
			} else {
				final String summaryText = outer.activity
						.getString(R.string.barcodekbd_data_modifier_keystroke_summary_off);
				outer.activity.keystrokesCheckBox.setText(summaryText);
			}
		}

		// The cursor goes after the last character, so a text "ab{T}" (length 5) gets selection
		// 5..5 and editing continues at the end.
		outer.activity.textInput.requestFocus();
		int length = outer.activity.textInput.getText().length();
		outer.activity.textInput.setSelection(length, length);
		dialogBuilder.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
		dialogBuilder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok, null);
		dialogBuilder.setNeutralButton(R.string.barcodekbd_data_modifier_rule_helper_dialog_title, null);

		AlertDialog dialog = dialogBuilder.create();
		Window dialogWindow = dialog.getWindow();
		if (dialogWindow != null) {
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			dialog.show();

			// getButton returns the buttons only after show. A listener set on the button this way
			// replaces the builder's automatic dismiss, so the dialog closes only when the save
			// listener dismisses it.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
					new SaveShortcutClickListener(this, item, dialog));
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(
					new RuleHelperClickListener(outer.activity, null));
		}
	}
}
