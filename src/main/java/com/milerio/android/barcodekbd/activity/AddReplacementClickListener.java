/*
 * Handles the Add button of the replacement dialog. It builds a KeyReplace from the key text and
 * the type radio button, gives it the two type labels, and appends it to the activity's
 * replacements list. If another entry already uses the same key, it shows a notice and leaves the
 * edit dialog open. Otherwise it refreshes the adapter and dismisses the dialog.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.inputmethod.milerio.preferences.KeyReplace;
import com.android.inputmethod.milerio.preferences.ReplacementType;
import com.milerio.android.bluepiano.full.R;

/**
 * OnClick Listener for the Add button in the list of replacements dialog.
 * 
 *
 */
class AddReplacementClickListener implements View.OnClickListener {

    /**
     * The activity that owns the replacements list and its adapter. Both are changed directly when
     * an entry is added.
     */
    final KeyReplacementPreferencesActivity activity;

    /**
     * When checked, the new entry gets the ReplacementType at index 1; when unchecked, the one at
     * index 0.
     */
    final RadioButton typeButton;

    final EditText keyInput;

    /**
     * The edit dialog, dismissed only after a successful add.
     */
    final AlertDialog dialog;

    AddReplacementClickListener(KeyReplacementPreferencesActivity preferencesActivity,
            RadioButton radioButton, EditText editText, AlertDialog alertDialog) {
        activity = preferencesActivity;
        typeButton = radioButton;
        keyInput = editText;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        // onClick for add

        // get replacementType
        int replacementType = typeButton.isChecked() ? 1 : 0;
        // The radio state becomes an index into ReplacementType.values(), so this mapping depends
        // on the enum's declaration order.
        KeyReplace entry = new KeyReplace(keyInput.getText().toString(),
                ReplacementType.values()[replacementType]);

        // Get strings for the buttons in context menu
        String clickAdd = activity.getString(R.string.barcodekbd_preferences_replacement_keys_replacement_type_add_to_context_menu);
        String clickReplace = activity.getString(R.string.barcodekbd_preferences_replacement_keys_replacement_type_replace);
        // Index 0 holds the add-to-context-menu label and index 1 the replace label.
        String field[] = new String[2];
        field[0] = clickAdd;
        field[1] = clickReplace;
        entry.setReplacementTypeLabels(field);

        // Check for existing key
        boolean hasMultipleEntries = false;
        // Scans the whole list without stopping early, so the flag ends true if any entry matches.
        // The match uses case-sensitive String.equals: with keys "a" and "b", a new "a" is a
        // duplicate but "A" is not.
        int i = 0;
        while (i < activity.replacements.size()) {
            KeyReplace currentEntry = activity.replacements.get(i);
            String currentKey = currentEntry.getKey();
            if (currentKey.equals(entry.getKey())) {
                hasMultipleEntries = true;
            }
            i++;
        }
        // On a duplicate, the edit dialog is not dismissed, so the user can change the key and try
        // again.
        if (hasMultipleEntries) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.barcodekbd_preferences_replacement_keys_multiple_entries_dialog_title);
            builder.setMessage(R.string.barcodekbd_preferences_replacement_keys_multiple_entries_dialog_message);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        }
        else {
            activity.replacements.add(entry);
            // Without this notification the list view would not show the appended row.
            activity.adapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }
}
