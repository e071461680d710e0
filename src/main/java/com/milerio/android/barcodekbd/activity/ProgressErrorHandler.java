/*
 * Receives the single result message posted by ProgressTaskDialog.run. If the dialog is still
 * attached, a non-null exception in msg.obj is logged and shown in an alert. After that the
 * finished message is sent in either case, which enables the positive button. If the dialog has
 * detached, the message is only logged.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

class ProgressErrorHandler extends Handler {

    private ProgressTaskDialog dialog;

    ProgressErrorHandler(ProgressTaskDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message msg) {
        // Skips the alert when the dialog's window is gone, since the dialog context would then
        // back a view that is no longer shown.
        if (dialog.isAttachedNow()) {
            // The obj field is null when the progress loop finished without throwing.
            Exception e = (Exception) msg.obj;
            if (e != null) {
                ProgressTaskDialog.log.error("Error ", e);

                Context context = dialog.getContext();
                String message = e.getMessage();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Barcode Keyboard");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(message);
                builder.setCancelable(true);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            }
            ((ProgressRunnable) dialog.task).sendFinished();
        }
        else {
            ProgressTaskDialog.log.info("Dialog is not attached any more!");
        }
    }
}
