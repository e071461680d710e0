/*
 * Enum of three feedback result constants with no behavior of its own.
 */
package com.milerio.bluepiano.barcodekbd.feedback;

public enum FeedbackResult {

    FEEDBACK_SUCCESS,

    FEEDBACK_ERROE,

    FEEDBACK_NONE;

}
