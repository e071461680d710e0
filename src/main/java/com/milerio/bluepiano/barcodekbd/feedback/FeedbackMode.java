package com.milerio.bluepiano.barcodekbd.feedback;

/**
 * Lists all feedback methods.
 */
public enum FeedbackMode {

    /**
     * SILENT gives no feedback at all.
     */
    SILENT,

    VIBRATE,

    SOUND,

    VIBRATE_AND_BEEP

}
