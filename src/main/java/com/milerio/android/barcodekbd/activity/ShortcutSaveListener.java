/*
 * Saves a new shortcut from the add dialog. It reads the text, title and keystroke flag from the
 * activity's fields, and only when validateShortcutRule accepts the text does it append a
 * PolicyItem, refresh the list and close the dialog.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.view.View;

import com.milerio.android.barcodekbd.preference.PolicyItem;

class ShortcutSaveListener implements android.view.View.OnClickListener {
    final AlertDialog dialog;
    final AddShortcutClickListener parentListener;

    ShortcutSaveListener(AddShortcutClickListener addshortcutclicklistener, AlertDialog alertdialog) {
        parentListener = addshortcutclicklistener;
        dialog = alertdialog;
    }

    @Override
    public void onClick(View view) {
        String s = parentListener.activity.textInput.getText().toString();
        String s1 = parentListener.activity.titleInput.getText().toString();
        boolean flag = parentListener.activity.keystrokesCheckBox.isChecked();
        if (parentListener.activity.validateShortcutRule(s)) {
            // Title comes first and text second; a rejected text leaves the dialog open with its
            // input intact.
            parentListener.activity.shortcuts.add(new PolicyItem(s1, s, false, flag));
            parentListener.activity.adapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }
}
