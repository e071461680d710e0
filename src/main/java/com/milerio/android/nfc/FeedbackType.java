/*
 * Result kind for vibrateFor: SUCCESS vibrates 100 ms, FAILURE 500 ms.
 */
package com.milerio.android.nfc;

public enum FeedbackType {
    SUCCESS, FAILURE
}
