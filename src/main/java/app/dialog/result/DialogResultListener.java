package app.dialog.result;

/**
 * Receives the button the user chose in the rating prompt.
 */
public interface DialogResultListener {
    /**
     * Called back when the prompt is closed.
     * @param result the button chosen, a DialogInterface.BUTTON_* value
     */
    void onDialogResult(int result);
}
