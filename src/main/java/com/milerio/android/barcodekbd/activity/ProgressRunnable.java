/*
 * Drives the progress for ProgressTaskDialog on its worker thread. It posts one PROGRESS message
 * per step to the dialog's progressHandler, pausing between steps. sendFinished posts the FINISHED
 * message that enables the button.
 */
package com.milerio.android.barcodekbd.activity;

import android.os.Message;

class ProgressRunnable implements Task {
    private ProgressTaskDialog dialog;

    /**
     * The current step. The loop advances this field itself, so a second runLoop call would start
     * at max + 1 and send nothing.
     */
    private int progress;

    private int max;

    private int delayMillis;

    ProgressRunnable(ProgressTaskDialog dialog, int progress, int max, int delayMillis,
            NoOpMarker noop) {
        this.dialog = dialog;
        this.progress = progress;
        this.max = max;
        this.delayMillis = delayMillis;
    }

    public void runLoop() {
        // The bound is inclusive. With progress 0, max 3 and delay 100, it sends 0, 1, 2, 3 and
        // sleeps three times, about 300 ms.
        for (; progress <= max; progress++) {
            dialog.progressHandler.sendMessage(Message.obtain(null, ProgressUpdateHandler.PROGRESS,
                    progress, 0));

            // No sleep after the final value, so completion is reported at once.
            if (progress < max) {
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    // An interrupt is only printed. The loop keeps counting and sleeping.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An arg1 of 1 makes ProgressUpdateHandler enable the positive button.
     */
    public void sendFinished() {
        dialog.progressHandler
                .sendMessage(Message.obtain(null, ProgressUpdateHandler.FINISHED, 1, 0));
    }
}
