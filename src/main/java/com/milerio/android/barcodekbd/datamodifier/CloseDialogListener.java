/*
 * Dialog button handler that finishes the editor with result code 1, which DataModifierListEditor
 * treats as deleting the selected modifier.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
    final DataModifierEditor editor;

    CloseDialogListener(DataModifierEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.setResult(1);
        editor.finish();
    }

}
