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
	EditText textInput;
	EditText titleInput;
	CheckBox keystrokesCheckBox;
	Dialog dialog;
	/**
	 * Backing list of the adapter; the delete confirm listener removes entries from it by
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
		// Saved on every pause so edits made in dialogs persist when the screen is left.
		super.onPause();

		// Persist the shortcut list
		settings.saveShortcutList(adapter.getItems());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so that resuming does not append duplicates of the stored list.
		adapter.clear();
		List<PolicyItem> shortcuts = settings.getShortcutList();

		// populate list
		adapter.addAll(shortcuts);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows a toast for each failure and returns true only when the sequence parses as valid.
	 */
	final boolean validateShortcutRule(String text) {
		// the result ordinal selects the error message; ordinal 7 means the rule is valid
		switch (new KeySequence(text).getResult().ordinal()) {
		case 0:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_unknown_command), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_no_command_end), Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(getApplicationContext(), getString(R.string.barcodekbd_data_modifier_rule_error_not_number),
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_invalid_number), Toast.LENGTH_SHORT)
					.show();
			break;
		case 4:
			Toast.makeText(getApplicationContext(), getString(R.string.barcodekbd_data_modifier_rule_error_invalid_hex),
					Toast.LENGTH_SHORT).show();
			break;
		case 5:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_input_null_empty), Toast.LENGTH_SHORT)
					.show();
			break;
		case 6:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_equals_previous), Toast.LENGTH_SHORT).show();
			break;
		case 7:
			return true;
		// Result ordinals not handled above are reported as an unknown command.
		default:
			Toast.makeText(getApplicationContext(),
					getString(R.string.barcodekbd_data_modifier_rule_error_unknown_command), Toast.LENGTH_SHORT).show();
			break;
		}

		return false;
	}
}
