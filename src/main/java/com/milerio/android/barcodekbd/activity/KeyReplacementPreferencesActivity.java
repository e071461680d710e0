/*
 * Edits the list of scan key replacements. onResume reloads the entries from KeyboardConfiguration
 * into the list behind the adapter and attaches the localized type labels, and onPause writes the
 * whole list back. The add and edit flows inflate the same dialog layout. After show(), each
 * installs its own positive-button listener, which receives the dialog and, when editing, the row
 * position, so it decides when the dialog closes.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.inputmethod.milerio.preferences.KeyReplace;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.ReplacementType;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.preference.DefaultedPreferenceStore;

import java.util.ArrayList;

public class KeyReplacementPreferencesActivity extends ListActivity implements
		View.OnClickListener {

	/**
	 * Backs the adapter directly, so the adapter must be notified after any change made outside
	 * it.
	 */
	ArrayList<KeyReplace> replacements = new ArrayList<KeyReplace>();
	ArrayAdapter adapter;
	private Button addButton;

	private KeyboardConfiguration keyboardConfiguration;

	@Override
	public void onClick(View v) {
		if (v == addButton) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			alertDialogBuilder
					.setTitle(R.string.barcodekbd_preferences_replacement_keys_dialog_add);

			// inflate the custom view layout for the dialog
			LayoutInflater inflater = getLayoutInflater();
			View dialogLayout = inflater.inflate(
					R.layout.dialog_key_replacement, null);

			final EditText edKey = (EditText) dialogLayout
					.findViewById(R.id.dialog_key_replacement_edKeys);

			final RadioButton rbContext = (RadioButton) dialogLayout
					.findViewById(R.id.dialog_key_replacement_rbAddToContext);

			final RadioButton rbReplace = (RadioButton) dialogLayout
					.findViewById(R.id.dialog_key_replacement_rbReplaceKey);

			Button btDelete = (Button) dialogLayout
					.findViewById(R.id.dialog_key_replacement_btDelete);

			// A new entry starts with the key "a" and the add-to-context option, and deleting is
			// hidden because nothing exists yet.
			setupKeyField(edKey, null);
			rbContext.setChecked(true);
			btDelete.setVisibility(View.GONE);

			// set the custom view to the builder
			alertDialogBuilder.setView(dialogLayout);

			// Set the positive and negative buttons
			alertDialogBuilder.setPositiveButton(
					R.string.barcodekbd_preferences_replacement_keys_dialog_ok,
					null);
			alertDialogBuilder
					.setNegativeButton(
							R.string.barcodekbd_preferences_replacement_keys_dialog_cancel,
							null);

			// create the dialog
			final AlertDialog dialog = alertDialogBuilder.create();

			// show the dialog
			dialog.show();

			// Replacing the button's listener after show() removes the default dismiss on click,
			// so the listener decides whether the dialog closes.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE)
					.setOnClickListener(
							new AddReplacementClickListener(this, rbReplace,
									edKey, dialog));

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_key_replacement_preferences);

		keyboardConfiguration = new KeyboardConfiguration(
				new DefaultedPreferenceStore(KeyReplacementPreferencesActivity.this, true));

		adapter = new ArrayAdapter(this,
				R.layout.dynamic_list_preference_item, R.id.listText,
				replacements);
		setListAdapter(adapter);

		addButton = (Button) super.findViewById(R.id.add_button);
		addButton.setOnClickListener(this);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		// set title
		alertDialogBuilder
				.setTitle(R.string.barcodekbd_preferences_replacement_keys_dialog_edit);

		// inflate the custom view layout for the dialog
		LayoutInflater inflater = getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.dialog_key_replacement,
				null);

		final EditText edKey = (EditText) dialogLayout
				.findViewById(R.id.dialog_key_replacement_edKeys);

		final RadioButton rbContext = (RadioButton) dialogLayout
				.findViewById(R.id.dialog_key_replacement_rbAddToContext);

		final RadioButton rbReplace = (RadioButton) dialogLayout
				.findViewById(R.id.dialog_key_replacement_rbReplaceKey);

		Button btDelete = (Button) dialogLayout
				.findViewById(R.id.dialog_key_replacement_btDelete);

		// Prefills the key and type from the clicked row; any type other than add-to-context
		// selects the replace option.
		setupKeyField(edKey, ((KeyReplace) replacements.get(position)).getKey());
		if (((KeyReplace) replacements.get(position)).getReplacementType() == ReplacementType.AddToContextMenu) {
			rbContext.setChecked(true);
		} else {
			rbReplace.setChecked(true);
		}

		// set the custom view to the builder
		alertDialogBuilder.setView(dialogLayout);

		// Set the positive and negative buttons
		alertDialogBuilder
				.setPositiveButton(
						R.string.barcodekbd_preferences_replacement_keys_dialog_ok,
						null);
		alertDialogBuilder
				.setNegativeButton(
						R.string.barcodekbd_preferences_replacement_keys_dialog_cancel,
						null);

		// allow cancelling the dialog
		alertDialogBuilder.setCancelable(true);

		// create the dialog
		final AlertDialog dialog = alertDialogBuilder.create();

		// show the dialog
		dialog.show();

		dialog.getButton(DialogInterface.BUTTON_POSITIVE)
				.setOnClickListener(
						new ReplacementEditClickListener(this, rbReplace,
								edKey, position, dialog));

		// Deleting receives the row position and dialog, so it can act on that entry and close the
		// dialog.
		btDelete.setOnClickListener(new DeleteClickListener(this, position,
				dialog));

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause, so edits made in the dialogs persist without a separate save step.
		keyboardConfiguration.setScanKeyReplaceList(replacements);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so repeated resumes do not duplicate entries.
		replacements.clear();
		ArrayList current = keyboardConfiguration.getScanKeyReplaceList();
		// The labels are ordered add-to-context first, then replace, and are set on each entry for
		// display.
		String[] labels = {
				getString(R.string.barcodekbd_preferences_replacement_keys_replacement_type_add_to_context_menu),
				getString(R.string.barcodekbd_preferences_replacement_keys_replacement_type_replace) };
		for (KeyReplace i : (ArrayList<KeyReplace>) current) {
			i.setReplacementTypeLabels(labels);
			replacements.add(i);
		}
		adapter.notifyDataSetChanged();
	}

	private void setupKeyField(EditText field, String defaultValue) {
		field.setSingleLine();
		// An empty or null value shows "a"; the cursor goes after the first character, and a
		// SingleCharacterWatcher is attached to the field.
		if (TextUtils.isEmpty(defaultValue)) {
			field.setText("a");
		} else {
			field.setText(defaultValue);
		}
		if (field.getText().length() >= 1) {
			field.setSelection(1);
		}
		field.addTextChangedListener(new SingleCharacterWatcher(this, field));
	}

}
