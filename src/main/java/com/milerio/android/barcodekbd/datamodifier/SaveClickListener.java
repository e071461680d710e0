/*
 * Save button handler: opens the editor's dialog 2 for a new modifier and dialog 1 for an existing
 * one.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.view.View;

class SaveClickListener implements View.OnClickListener {
    final DataModifierEditor editor;

    SaveClickListener(DataModifierEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        if (editor.isNew) {
            editor.showDialog(2);
        } else {
            editor.showDialog(1);
        }
    }
}
