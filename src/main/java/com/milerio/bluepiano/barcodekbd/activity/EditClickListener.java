package com.milerio.bluepiano.barcodekbd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;

/**
 * Listener to handle the edit functionality
 * 
 *
 */
class EditClickListener implements View.OnClickListener {
	/**
	 * The owning ShortcutListAdapter.
	 */
	final ShortcutListAdapter owner;
	/**
	 * The list position to edit.
	 */
	final int position;

	/**
	 * Creates a new EditClickListener.
	 * 
	 * @param owner
	 *            The owning ShortcutListAdapter.
	 * @param position
	 *            The list position to edit.
	 */
	EditClickListener(ShortcutListAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}


	/**
	 * Handles the Edit - button click.
	 * 
	 * An edit text macro dialog is started.
	 * The macro values will be taken from the
	 * clicked list item.
	 */
	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
		builder.setTitle(R.string.barcodekbd_preferences_text_shortcuts_edit);

		LayoutInflater inflater = owner.activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_quicktext_add_edit, null);

		builder.setView(view);

		// Get references to widgets
		owner.activity.commandInput = (EditText) view.findViewById(R.id.quicktextText);
		owner.activity.replacementInput = (EditText) view.findViewById(R.id.quicktextReadableTitle);
		owner.activity.enabledCheckBox = (CheckBox) view.findViewById(R.id.quicktext_keystrokes);
		// The listener is attached before setChecked, so loading an item also fires it; the
		// explicit text set below gives the same result.
		owner.activity.enabledCheckBox.setOnCheckedChangeListener(new EditKeystrokeListener(this));

		final DeviceTargetPreference element = (DeviceTargetPreference) owner.activity.adapter.getItem(position);

		// If the item is null, the dialog opens with empty fields and saving changes nothing.
		if (element != null) {
			owner.activity.commandInput.setText(element.getName());
			owner.activity.replacementInput.setText(element.getPackageName());
			owner.activity.enabledCheckBox.setChecked(element.isSelected());
			if (element.isSelected()) {
				owner.activity.enabledCheckBox.setText(owner.activity.getString(R.string.barcodekbd_data_modifier_keystroke_summary_on));
			}
			else {
				owner.activity.enabledCheckBox.setText(owner.activity.getString(R.string.barcodekbd_data_modifier_keystroke_summary_off));
			}
		}

		// Puts the cursor at the end of the loaded command so typing appends to it.
		int pos = owner.activity.commandInput.getText().length();
		owner.activity.commandInput.requestFocus();
		owner.activity.commandInput.setSelection(pos, pos);

		// Setup dialog controls
		builder.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
		builder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok, null);
		builder.setNeutralButton(R.string.barcodekbd_data_modifier_rule_helper_dialog_title, null);

		AlertDialog addRuleDialog = builder.create();
		if (addRuleDialog.getWindow() != null) {
			addRuleDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			// The second setSoftInputMode call replaces the first, so only adjust-resize stays in
			// effect.
			addRuleDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		addRuleDialog.show();

		/*
		 * This has to be done after .show() (setOnClickListener invoked)
		 * as the listener is only available after show() has been invoked.
		 */
		View positiveButton = addRuleDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// The positive button is overridden after show() so that a failed validation keeps the
		// dialog open.
		positiveButton.setOnClickListener(new EditSaveClickListener(this, element, addRuleDialog));
		View neutralButton = addRuleDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		neutralButton.setOnClickListener(new RuleHelperClickListener(owner.activity, null));
	}

}
