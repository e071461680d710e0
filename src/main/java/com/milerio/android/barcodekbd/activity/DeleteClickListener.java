/*
 * Handles the Delete button of the replacement edit dialog by asking for confirmation first.
 * Removal happens in DeleteConfirmClickListener, which reads this object's activity, position and
 * dialog fields.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.android.bluepiano.full.R;

/**
 * OnClick Listener for the Delete button in the replacement edit dialog.
 * 
 *
 */
class DeleteClickListener implements View.OnClickListener {
    final KeyReplacementPreferencesActivity activity;

    /**
     * The list index, fixed when the listener is created. Confirmation removes by this index, so
     * the list must not shift before the user confirms.
     */
    final int position;

    /**
     * The edit dialog, closed by the confirm step. This is not the confirmation dialog built here.
     */
    final AlertDialog dialog;

    DeleteClickListener(KeyReplacementPreferencesActivity preferencesActivity, int pos,
            AlertDialog alertDialog) {
        activity = preferencesActivity;
        position = pos;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View v) {
        // Deletes the entry
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(activity);
        deleteDialog.setTitle(R.string.barcodekbd_preferences_replacement_keys_dialog_delete_title);
        deleteDialog.setMessage(
                R.string.barcodekbd_preferences_replacement_keys_dialog_delete_message);
        deleteDialog.setPositiveButton(
                R.string.barcodekbd_preferences_replacement_keys_dialog_delete_confirm,
                new DeleteConfirmClickListener(this));
        // A null listener means Cancel just closes the confirmation and leaves the edit dialog
        // open.
        deleteDialog.setNegativeButton(
                R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
        deleteDialog.show();
    }

}
