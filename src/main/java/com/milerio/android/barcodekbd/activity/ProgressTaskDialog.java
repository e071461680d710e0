/*
 * Horizontal progress dialog that runs its own timed task. show() starts a thread on run(), which
 * drives ProgressRunnable; its PROGRESS messages update the bar through ProgressUpdateHandler.
 * When the loop ends or throws, run() posts the outcome to ProgressErrorHandler. That handler
 * reports errors and sends FINISHED, re-enabling the positive button that show() disabled. The
 * attached flag records window attachment and is read by the error handler.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

public class ProgressTaskDialog extends ProgressDialog implements Runnable {

    /**
     * Shared by ProgressErrorHandler for its error and detach logging.
     */
    protected static Logger log = LoggerRegistry.getLogger("TEC-IT ProgressTask");

    private Handler handler;

    /**
     * Declared as Task but always cast to ProgressRunnable where used.
     */
    protected Task task;

    /**
     * Written by the window callbacks and read from the error handler. All access goes through
     * synchronized methods.
     */
    private boolean attached;

    /**
     * Mirror of the bar value, kept by setProgress so getProgress can read it under the lock.
     */
    private int progress;

    ProgressUpdateHandler progressHandler;

    public ProgressTaskDialog(Context context, int currentProgress, int maxProgress, int millis) {
        super(context);

        // Both handlers use the no-argument Handler constructor and bind to the constructing
        // thread's looper. The constructor must therefore run on a looper thread, normally the
        // main thread, where the worker's messages are then handled.
        handler = new ProgressErrorHandler(this);
        task = null;
        attached = false;
        progressHandler = new ProgressUpdateHandler(this, null);

        task = new ProgressRunnable(this, currentProgress, maxProgress, millis, null);

        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setIndeterminate(false);
        setMax(maxProgress);
        setProgress(currentProgress);

        // Null formats hide both the numeric and the percent text under the bar.
        setProgressNumberFormat(null);
        setProgressPercentFormat(null);

        // The dialog cannot be dismissed with Back while the task runs.
        setCancelable(false);
    }

    private synchronized boolean isAttached() {
        return attached;
    }

    @Override
    public synchronized int getProgress() {
        return progress;
    }

    @Override
    public void onAttachedToWindow() {
        setAttached(true);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        setAttached(false);
        super.onDetachedFromWindow();
    }

    /**
     * Runs on the worker thread. Any exception from the loop is caught and sent as msg.obj; null
     * means success.
     */
    @Override
    public void run() {
        Exception exception = null;
        try {
            log.warn("Before run");
            ((ProgressRunnable) task).runLoop();
            log.warn("After run");

        } catch (Exception e) {
            exception = e;
        }
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.obj = exception;
            message.sendToTarget();
        }
    }

    @Override
    public synchronized void setProgress(int value) {
        super.setProgress(value);
        progress = value;
    }

    @Override
    public void show() {
        // The dialog is shown before the thread starts and before getButton, because the button
        // exists only once the dialog is created.
        super.show();

        (new Thread(this)).start();

        // Disabled only if a positive button was set. ProgressUpdateHandler enables it on
        // FINISHED.
        Button button = getButton(DialogInterface.BUTTON_POSITIVE);
        if (button != null) {
            button.setEnabled(false);
        }
    }

    private synchronized void updateAttached(boolean value) {
        log.warn("Attached State: %s", value);
        attached = value;
    }

    /**
     * Public wrapper around the synchronized, logging updateAttached.
     */
    public void setAttached(boolean value) {
        updateAttached(value);
    }

    /**
     * Public wrapper so ProgressErrorHandler can read the synchronized flag.
     */
    public boolean isAttachedNow() {
        return isAttached();
    }
}
