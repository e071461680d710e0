/*
 * Closes the editor without setting a result, so the caller receives RESULT_CANCELED and takes its
 * non-delete path.
 */
package com.milerio.android.barcodekbd.datamodifier;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final DataModifierEditor editor;

    CancelClickListener(DataModifierEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        editor.finish();
    }
}
