/*
 * Opens the add-shortcut dialog when its view is clicked. It inflates the text, title and
 * keystroke fields and stores them on the shared activity, then wires the positive and neutral
 * buttons once the dialog is shown. ShortcutSaveListener later reads those stored fields, so they
 * must be assigned before any button can be pressed.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;

import com.milerio.android.bluepiano.full.R;

class AddShortcutClickListener implements android.view.View.OnClickListener {
    final TextShortcutListActivity activity;

    AddShortcutClickListener(TextShortcutListActivity textshortcutlistactivity) {
        activity = textshortcutlistactivity;
    }

    @Override
    public void onClick(View view) {
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.barcodekbd_preferences_text_shortcuts_add);
            View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_quicktext_add_edit, null);
            builder.setView(dialogView);
            // The inputs live on the activity so the save and checkbox listeners can reach them;
            // each click replaces them with the new dialog's views.
            activity.textInput = (EditText) dialogView.findViewById(R.id.quicktextText);
            activity.titleInput = (EditText) dialogView.findViewById(R.id.quicktextReadableTitle);
            activity.keystrokesCheckBox = (CheckBox) dialogView.findViewById(R.id.quicktext_keystrokes);
            activity.keystrokesCheckBox.setChecked(false);
            activity.keystrokesCheckBox.setOnCheckedChangeListener(new KeystrokeCheckedChangeListener2(this));
            activity.textInput.requestFocus();
            builder.setNegativeButton(R.string.barcodekbd_preferences_replacement_keys_dialog_cancel, null);
            builder.setNeutralButton(R.string.barcodekbd_data_modifier_rule_helper_dialog_title, null);
            // All three buttons are registered with null listeners because a listener given to the
            // builder closes the dialog on every press; the real listeners are attached below.
            builder.setPositiveButton(R.string.barcodekbd_preferences_replacement_keys_dialog_ok, null);
            AlertDialog dialog = builder.create();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setSoftInputMode(5);
                window.setSoftInputMode(16);
                dialog.show();
                // getButton only returns buttons after show(), so the listeners are set here; -1
                // is the positive button and -3 the neutral one, which lets a failed check keep
                // the dialog open.
                dialog.getButton(-1).setOnClickListener(new ShortcutSaveListener(this, dialog));
                dialog.getButton(-3).setOnClickListener(new RuleHelperClickListener(activity, null));
            }
        }
    }
}
