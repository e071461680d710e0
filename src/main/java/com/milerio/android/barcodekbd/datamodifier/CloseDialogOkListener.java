/*
 * Has the same effect as CloseDialogListener: it sets result code 1 and finishes the editor, so
 * the list editor removes its selected modifier.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.content.DialogInterface;

class CloseDialogOkListener implements DialogInterface.OnClickListener {
    final DataModifierEditor editor;

    CloseDialogOkListener(DataModifierEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.setResult(1);
        editor.finish();
    }
}
