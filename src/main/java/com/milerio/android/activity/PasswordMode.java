/*
 * Selects which dialog SettingsPasswordActivity shows and which branch PasswordDialogListener
 * runs.
 */
package com.milerio.android.activity;

public enum PasswordMode {

    CHANGE_PASSWORD, ENTER_PASSWORD;

}
