/*
 * Saves changes from the replacement edit dialog to the entry at a fixed position. An empty key or
 * a key already used by another entry is rejected with a notice dialog, and the edit dialog stays
 * open. Otherwise the existing KeyReplace is updated in place, the adapter is refreshed and the
 * dialog is dismissed.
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
 * OnClick Listener for the Edit (pencil) button in the list of replacements dialog.
 * 
 *
 */
class ReplacementEditClickListener implements View.OnClickListener {

    final KeyReplacementPreferencesActivity activity;

    final RadioButton typeButton;

    final EditText keyInput;

    /**
     * Index into activity.replacements of the entry being edited, fixed when the listener is
     * created.
     */
    final int position;

    final AlertDialog dialog;

    ReplacementEditClickListener(KeyReplacementPreferencesActivity preferencesActivity,
            RadioButton radioButton, EditText editText, int pos, AlertDialog alertDialog) {
        activity = preferencesActivity;
        typeButton = radioButton;
        keyInput = editText;
        position = pos;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {

        // Saves the changes

        // get replacementType
        int replacementType = typeButton.isChecked() ? 1 : 0;
        // As in the add listener, the checked radio button selects ReplacementType index 1 and the
        // unchecked one index 0.
        String key = keyInput.getText().toString();
        // A key of zero length is refused before the list is scanned.
        if (key.length() == 0) {
            AlertDialog.Builder emptyKeyDialog = new AlertDialog.Builder(activity);
            emptyKeyDialog
                    .setTitle(R.string.barcodekbd_preferences_replacement_keys_empty_dialog_title);
            emptyKeyDialog
                    .setMessage(R.string.barcodekbd_preferences_replacement_keys_empty_dialog_message);
            emptyKeyDialog.setPositiveButton(
                    R.string.barcodekbd_preferences_replacement_keys_dialog_ok, null);
            emptyKeyDialog.show();
        }
        else {
            // Fetched before the scan, but changed only if no duplicate is found.
            KeyReplace editedEntry = activity.replacements.get(position);
            boolean hasMultipleEntries = false;
            int i = 0;
            while (i < activity.replacements.size()) {
                // The edited entry's own index is skipped, so keeping its current key is allowed.
                // With keys "a" at 0 and "b" at 2, editing index 0 to "a" passes, while changing
                // it to "b" sets the flag.
                if (i != position) {
                    KeyReplace currentEntry = activity.replacements.get(i);
                    String currentKey = currentEntry.getKey();
                    if (currentKey.equals(key)) {
                        hasMultipleEntries = true;
                    }
                }
                i++;
            }
            if (hasMultipleEntries) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.barcodekbd_preferences_replacement_keys_multiple_entries_dialog_title);
                builder.setMessage(R.string.barcodekbd_preferences_replacement_keys_multiple_entries_dialog_message);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
            else {
                // The same object is changed, so the list order and its type labels stay as they
                // were.
                editedEntry.setKey(key);
                editedEntry
                        .setReplacementType(ReplacementType.values()[replacementType]);
                // Without this notification the row would keep showing the old key and type.
                activity.adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        }
    }
}
