/*
 * Lists the text shortcuts stored in the BluePianoCameraConfiguration and lets the user add
 * entries through an add button. In onCreate the adapter starts on an empty list. It is refilled
 * from the stored shortcuts on every resume, and its items are written back on every pause, so the
 * stored list and the screen are synced each time the activity is shown or hidden. validateRule
 * checks a rule with the KeySequence parser and reports failures through the notifier.
 */
package com.milerio.bluepiano.barcodekbd.activity;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.keys.KeySequence;
import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.BluePianoCameraConfiguration;
import com.milerio.bluepiano.barcodekbd.feedback.BluePianoNotifier;
import com.milerio.bluepiano.barcodekbd.feedback.FeedbackResult;
import com.milerio.bluepiano.barcodekbd.settings.SettingsSection;
import com.milerio.commons.logger.LoggerRegistry;
import com.milerio.commons.logger.Logger;

import java.util.ArrayList;

public class BluePianoTextShortcutListActivity extends ListActivity {

	static Logger logger = LoggerRegistry.getLogger("TEC-IT BluePianoTextShortcutListActivity");

	ArrayList shortcuts;
	ShortcutListAdapter adapter;
	Dialog dialog;
	EditText commandInput;
	EditText replacementInput;
	CheckBox enabledCheckBox;
	/**
	 * Records where the screen was opened from. The preference screen passes KEYBOARD for a change
	 * event and OPTIONS for a click, under the extra read in onCreate.
	 */
	SettingsSection startSource = SettingsSection.KEYBOARD;

	CameraConfiguration settings;

	int selectedPosition;

	Context context;
	BluePianoNotifier feedback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getApplicationContext();

		feedback = new BluePianoNotifier(context, 0);

		Bundle bundle = getIntent().getExtras();
		// The KEYBOARD default is kept only when the intent has no extras at all. If extras exist
		// but lack this key, Bundle.get returns null and the field becomes null.
		if(bundle != null)
			startSource = (SettingsSection) bundle.get("BLUEPIANO_ACTIVITY_START_FROM");

		setContentView(R.layout.text_shortcut_list_activity);
		settings = BluePianoCameraConfiguration.getInstance();
		shortcuts = new ArrayList();
		// The adapter is created over an empty list. Its contents come from onResume, which always
		// runs after onCreate.
		adapter = new ShortcutListAdapter(this,this, R.layout.bluepiano_text_shortcut_list_item, shortcuts);
		Button butt = (Button) super.findViewById(R.id.text_shortcut_add_button);
		butt.setOnClickListener(new AddShortcutClickListener(this));
		setListAdapter(adapter);
	}

	@Override
	protected void onPause() {
		// Whenever the activity leaves the foreground, the adapter's current items are handed to
		// the configuration, so additions made in the list are persisted.
		super.onPause();
		((BluePianoCameraConfiguration) settings).saveShortcuts(adapter.items);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps the stored shortcuts from being appended a second time when the
		// activity resumes again after a pause.
		adapter.clear();
		adapter.addAll(((BluePianoCameraConfiguration) settings).getShortcuts());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Parses the rule as a key sequence. Returns true only on VALID_KEY. Every other result shows a short
	 * error message and returns false, and unlisted results reuse the unknown command text.
	 */
	final boolean validateRule(String rule) {
		// Constructing the KeySequence parses the rule immediately, and getResult reports the
		// outcome as an enum value.
		KeySequence keySequence = new KeySequence(rule);
		switch (keySequence.getResult()) {
		case VALID_KEY:
			return true;
		case UNKNOWN_COMMAND:
			feedback.playFeedback(getString(R.string.barcodekbd_data_modifier_rule_error_unknown_command),FeedbackResult.FEEDBACK_ERROE, Toast.LENGTH_SHORT);
			return false;
		case NO_COMMAND_END:
			feedback.playFeedback(getString(R.string.barcodekbd_data_modifier_rule_error_no_command_end),FeedbackResult.FEEDBACK_ERROE, Toast.LENGTH_SHORT);
			return false;
		case NOT_A_NUMBER:
			feedback.playFeedback(getString(R.string.barcodekbd_data_modifier_rule_error_not_number),FeedbackResult.FEEDBACK_ERROE, Toast.LENGTH_SHORT);
			return false;
		case INVALID_NUMBER:
			feedback.playFeedback(getString(R.string.barcodekbd_data_modifier_rule_error_invalid_number),FeedbackResult.FEEDBACK_ERROE, Toast.LENGTH_SHORT);
			return false;
		case INVALID_HEX:
			feedback.playFeedback(getString(R.string.barcodekbd_data_modifier_rule_error_invalid_hex),FeedbackResult.FEEDBACK_ERROE, Toast.LENGTH_SHORT);
			return false;
		case INPUT_NULL_OR_EMPTY:
			feedback.playFeedback(getString(R.string.barcodekbd_data_modifier_rule_error_input_null_empty),FeedbackResult.FEEDBACK_ERROE, Toast.LENGTH_SHORT);
			return false;
		case INPUT_EQUALS_PREVIOUS:
			feedback.playFeedback(getString(R.string.barcodekbd_data_modifier_rule_error_equals_previous),FeedbackResult.FEEDBACK_ERROE, Toast.LENGTH_SHORT);
			return false;
		default:
			feedback.playFeedback(getString(R.string.barcodekbd_data_modifier_rule_error_unknown_command),FeedbackResult.FEEDBACK_ERROE, Toast.LENGTH_SHORT);
			return false;
		}
	}
}
