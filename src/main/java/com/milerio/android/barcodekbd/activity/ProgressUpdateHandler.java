/*
 * Runs on the dialog's looper thread and applies messages from ProgressRunnable. PROGRESS sets the
 * bar to arg1, and FINISHED enables or disables the positive button by arg1.
 */
package com.milerio.android.barcodekbd.activity;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

class ProgressUpdateHandler extends Handler {

    /**
     * Sent once by ProgressRunnable.sendFinished, with arg1 of 1.
     */
    public static final int FINISHED = 2;

    /**
     * Sent for every step, with the step value in arg1.
     */
    public static final int PROGRESS = 1;

    final ProgressTaskDialog dialog;

    ProgressUpdateHandler(ProgressTaskDialog progressTaskDialog, NoOpMarker noop) {
        super();
        dialog = progressTaskDialog;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case PROGRESS:
                dialog.setProgress(msg.arg1);
                break;

            case FINISHED:
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    // Any non-zero arg1 enables the button, zero disables it. Nothing happens if
                    // the dialog has no positive button.
                    button.setEnabled(msg.arg1 != 0);
                }
                break;

            default:
                // Other codes fall through to the default Handler handling.
                super.handleMessage(msg);
                break;
        }
    }
}
