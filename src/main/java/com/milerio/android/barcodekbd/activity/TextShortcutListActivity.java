/*
 * List screen for text shortcuts. The row and dialog listeners share its adapter, settings,
 * backing list and the current edit dialog's input views through these package fields. The list is
 * reloaded from CameraConfiguration on every resume and written back on every pause.
 * validateShortcutRule checks a rule through KeySequence, shows a toast for each error, and
 * returns true only for a valid key.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.keys.KeySequence;
import com.milerio.android.barcodekbd.preference.PolicyItem;
import com.milerio.android.bluepiano.full.R;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.ArrayList;
import java.util.List;

public class TextShortcutListActivity extends ListActivity {

	static Logger LOG = LoggerRegistry.getLogger("TEC-IT TextShortcutListActivity");

	TextShortcutListAdapter adapter;
	CameraConfiguration settings;
	/**
	 * Set by EditShortcutClickListener for each dialog it opens, and read by the save and checkbox
	 * listeners.
	 */
	EditText textInput;
	EditText titleInput;
	CheckBox keystrokesCheckBox;
	Dialog dialog;
	/**
	 * Backing list handed to the adapter; DeleteShortcutConfirmListener removes entries from it by
	 * position.
	 */
	ArrayList shortcuts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.text_shortcut_list_activity);

		settings = CameraConfiguration.getInstance();

		shortcuts = new ArrayList();
		adapter = new TextShortcutListAdapter(this, this, R.layout.text_shortcut_list_item, shortcuts);

		((Button) super.findViewById(R.id.text_shortcut_add_button)).setOnClickListener(new AddShortcutClickListener(
				this));

		setListAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Persist the shortcut list
		settings.saveShortcutList(adapter.getItems());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so the reload does not append a second copy of the stored list to the rows
		// already shown.
		adapter.clear();
		List<PolicyItem> shortcuts = settings.getShortcutList();

		// populate list
		adapter.addAll(shortcuts);
		adapter.notifyDataSetChanged();
	}

	final boolean validateShortcutRule(String text) {
		// the result selects the error message; VALID_KEY means the rule is valid
		switch (new KeySequence(text).getResult()) {
		case UNKNOWN_COMMAND:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_unknown_command), Toast.LENGTH_SHORT).show();
			break;
		case NO_COMMAND_END:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_no_command_end), Toast.LENGTH_SHORT).show();
			break;
		case NOT_A_NUMBER:
			Toast.makeText(getApplicationContext(), getString(R.string.barcodekbd_data_modifier_rule_error_not_number),
					Toast.LENGTH_SHORT).show();
			break;
		case INVALID_NUMBER:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_invalid_number), Toast.LENGTH_SHORT)
					.show();
			break;
		case INVALID_HEX:
			Toast.makeText(getApplicationContext(), getString(R.string.barcodekbd_data_modifier_rule_error_invalid_hex),
					Toast.LENGTH_SHORT).show();
			break;
		case INPUT_NULL_OR_EMPTY:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_input_null_empty), Toast.LENGTH_SHORT)
					.show();
			break;
		case INPUT_EQUALS_PREVIOUS:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_equals_previous), Toast.LENGTH_SHORT).show();
			break;
		case VALID_KEY:
			return true;
		// Results not handled above are reported as an unknown command.
		default:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_unknown_command), Toast.LENGTH_SHORT).show();
			break;
		}

		// All error branches end here after their toast.
		return false;
	}
}
