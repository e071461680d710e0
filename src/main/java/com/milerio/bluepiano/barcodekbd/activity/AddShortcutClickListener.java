package com.milerio.bluepiano.barcodekbd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.milerio.android.bluepiano.full.R;

/**
 * Listener to handle the Add function.
 * 
 * This listener handles pressing the Add button.
 * It opens a add text macro dialog.
 * 
 *
 */
class AddShortcutClickListener implements View.OnClickListener {
	/**
	 * The owning BluePianoTextShortcutListActivity object.
	 */
	final BluePianoTextShortcutListActivity activity;

	/**
	 * Creates a new AddShortcutClickListener.
	 * 
	 * @param activity
	 *            The owning BluePianoTextShortcutListActivity object.
	 */
	AddShortcutClickListener(BluePianoTextShortcutListActivity activity) {
		this.activity = activity;
	}


	/**
	 * Handles button click.
	 * 
	 * An Add text macro dialog will be displayed.
	 * The name and target package will be empty.
	 */
	@Override
	public void onClick(View v) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(R.string.barcodekbd_preferences_text_shortcuts_add);

		LayoutInflater li = activity.getLayoutInflater();
		// Inflated without a parent because the dialog, not a view group, hosts the layout.
		View view = li.inflate(R.layout.dialog_quicktext_add_edit, null);

		alertDialogBuilder.setView(view);
		// Get references to widgets
		activity.commandInput = (EditText) view.findViewById(R.id.quicktextText);
		activity.replacementInput = (EditText) view.findViewById(R.id.quicktextReadableTitle);
		activity.enabledCheckBox = (CheckBox) view.findViewById(R.id.quicktext_keystrokes);
		// A new rule starts unchecked; the listener is attached afterwards, so the initial summary
		// text is not set here.
		activity.enabledCheckBox.setChecked(false);
		activity.enabledCheckBox.setOnCheckedChangeListener(new KeystrokeSummaryListener(this));
		activity.commandInput.requestFocus();

		// Setup dialog controls
		alertDialogBuilder.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
		alertDialogBuilder.setNeutralButton(R.string.barcodekbd_data_modifier_rule_helper_dialog_title, null);
		// All three buttons get null listeners here so that AlertDialog's default dismiss-on-click
		// does not apply; the positive and neutral handlers are replaced after show.
		alertDialogBuilder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok, null);

		AlertDialog addRuleDialog = alertDialogBuilder.create();
		Window window = addRuleDialog.getWindow();
		if (window != null) {
			// Keeps the soft keyboard open so the command can be typed right away.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
		addRuleDialog.show();

		/*
		 * This has to be done after .show() (setOnClickListener invoked)
		 * as the listener is only available after show() has been invoked.
		 */
		View positiveButton = addRuleDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		// getButton returns null before show(), so this must stay after show() or it throws.
		positiveButton.setOnClickListener(new AddRuleClickListener(this, addRuleDialog));
		View neutralButton = addRuleDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
		// The helper inserts placeholders into whichever input of this dialog has focus.
		neutralButton.setOnClickListener(new RuleHelperClickListener(activity, null));
	}
}
