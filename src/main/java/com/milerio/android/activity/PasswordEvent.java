/*
 * Lists the three outcomes that the password dialog broadcasts and that PasswordIntentFilter
 * matches.
 */
package com.milerio.android.activity;

public enum PasswordEvent {

    /** Password is correct. */
    PASSWORD_CORRECT,

    /** Password changed successfully. */
    PASSWORD_CHANGED,

    /** Password cleared successfully. */
    PASSWORD_CLEARED;

}
