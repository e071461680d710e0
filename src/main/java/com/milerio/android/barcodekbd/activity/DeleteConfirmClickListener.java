/*
 * On confirmation, removes the entry at the parent listener's position, refreshes the list adapter
 * and dismisses the edit dialog that opened the confirmation.
 */
package com.milerio.android.barcodekbd.activity;

import android.content.DialogInterface;

class DeleteConfirmClickListener implements DialogInterface.OnClickListener {

    final DeleteClickListener parent;

    DeleteConfirmClickListener(DeleteClickListener deleteClickListener) {
        parent = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // remove(int) shifts every later entry down by one index.
        parent.activity.replacements.remove(parent.position);
        parent.activity.adapter.notifyDataSetChanged();
        parent.dialog.dismiss();
    }
}
