/*
 * Handles the buttons of the settings-password dialog in both modes. onShow attaches this object
 * directly to the dialog's buttons, which replaces AlertDialog's dismiss-on-click, so the dialog
 * can stay open after a failed check. onClick finds which button was pressed and then stores a new
 * password, clears the stored one, or checks an entered one. On success it broadcasts a
 * PasswordEvent through the activity and, when the step is complete, dismisses the dialog and
 * finishes the activity.
 */
package com.milerio.android.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.milerio.android.EncodedPreference;
import com.milerio.android.bluepiano.full.R;

class PasswordDialogListener implements DialogInterface.OnShowListener, View.OnClickListener {

    final SettingsPasswordActivity settingsActivity;
    /**
     * Fixed when the activity creates the listener; it selects which branch of onClick runs.
     */
    private PasswordMode mode;

    PasswordDialogListener(SettingsPasswordActivity settingsActivity, PasswordMode mode) {
        this.settingsActivity = settingsActivity;
        this.mode = mode;
    }

    @Override
    public void onClick(View source) {
        // The buttons are looked up on every click and compared by identity with the clicked view
        // to tell the three actions apart.
        Button positiveButton = settingsActivity.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negativeButton = settingsActivity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        Button neutralButton = settingsActivity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);

        boolean close;
        boolean messageEmpty = false;
        boolean pwdDifferent = false;

        // Stays 0 when the source is none of the dialog's buttons. That value reaches the default
        // branches, which keep the dialog open.
        int which = 0;

        // define input source to distinguish between several messages
        if (positiveButton == source) {
            which = DialogInterface.BUTTON_POSITIVE;
        } else if (negativeButton == source) {
            which = DialogInterface.BUTTON_NEGATIVE;
        } else if (neutralButton == source) {
            which = DialogInterface.BUTTON_NEUTRAL;
        }

        switch (mode) {
        case CHANGE_PASSWORD:
            // button was clicked, so close dialog automatically
            close = true;
            switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                // instance from which password has to be removed
                EncodedPreference pwInstance = EncodedPreference.getInstance(settingsActivity, SettingsPasswordActivity.encoding);
                // Removes the stored password, so the settings stay unprotected until a new one is
                // set.
                pwInstance.clear();

                Toast.makeText(settingsActivity, R.string.commons_pwdDialog_toast_protectionSuspended, Toast.LENGTH_LONG).show();

                settingsActivity.broadcastEvent(PasswordEvent.PASSWORD_CLEARED);
                break;
            case DialogInterface.BUTTON_POSITIVE: {
                // input first and the same as second password to store it
                String pw1Value = settingsActivity.newPwdField.getText().toString();
                String pw2Value = settingsActivity.confirmPwdField.getText().toString();

                // The empty check runs before the comparison. For example, two empty fields show
                // the empty-password message, not the mismatch message.
                if (settingsActivity.isEmpty(pw1Value)) {
                    messageEmpty = true;
                    close = false;

                } else if (!settingsActivity.matches(pw1Value, pw2Value)) {
                    // Reached when the first field is non-empty but differs from the confirmation,
                    // for example "abc" against "abd". The dialog stays open for a correction.
                    pwdDifferent = true;
                    close = false;

                } else {
                    // create a new password preference from the specified new value and store it
                    EncodedPreference pwInstance2 = EncodedPreference.getInstance(settingsActivity, SettingsPasswordActivity.encoding);

                    // base64
                    pwInstance2.setValue(pw1Value);
                    Toast.makeText(settingsActivity, R.string.commons_pwdDialog_toast_settingsProtected, Toast.LENGTH_LONG).show();

                    settingsActivity.broadcastEvent(PasswordEvent.PASSWORD_CHANGED);
                }
                break;
            }
            // Cancel leaves close true, so the dialog closes and nothing is stored or cleared.
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:

                close = false;
            }

            // show the message matching the input
            settingsActivity.emptyPwdText.setVisibility(messageEmpty ? View.VISIBLE : View.GONE);
            // Both messages are recomputed on every click, so a message from an earlier failed
            // attempt disappears once its condition no longer holds. A clear or cancel click hides
            // both.
            settingsActivity.differentPwdText.setVisibility(pwdDifferent ? View.VISIBLE : View.GONE);

            break;
        case ENTER_PASSWORD:
            // Enter mode starts with close false. Only cancel or a correct password closes the
            // dialog.
            messageEmpty = false;
            close = false;
            switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // button was clicked, so close dialog automatically
                close = true;
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // check the entered password
                String editValue = settingsActivity.currentPwdField.getText().toString();

                // A wrong entry leaves close false and shows the invalid-password text, so the
                // user can retry in the same dialog.
                if (!settingsActivity.checkPassword(editValue)) {
                    // wrong password
                    settingsActivity.invalidPwdText.setVisibility(View.VISIBLE);
                } else {
                    // correct password
                    settingsActivity.broadcastEvent(PasswordEvent.PASSWORD_CORRECT);
                    settingsActivity.invalidPwdText.setVisibility(View.GONE);
                    // The PASSWORD_CORRECT broadcast is sent before the dialog is dismissed and
                    // the activity finishes.
                    close = true;
                }
            }
            break;
        default:
            // Not reached for the two declared modes. It is needed so that close is definitely
            // assigned before it is read below.
            close = false;
        }

        if (close) {
            // Dismissing also fires the dismiss listener set in onCreate, which calls finish on
            // the activity.
            settingsActivity.dialog.dismiss();

            // From here on, code that reads the activity's dialog field sees null.
            settingsActivity.dialog = null;
            settingsActivity.finish();
        }
    }

    @Override
    public void onShow(DialogInterface source) {
        // AlertDialog creates its buttons during show, so this must run from the show callback and
        // not before. Only the activity's own dialog is wired.
        if (source == settingsActivity.dialog) {
            // get buttons to register listener to each of them
            Button positiveButton = settingsActivity.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(this);

            Button negativeButton = settingsActivity.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setOnClickListener(this);

            Button neutralButton = settingsActivity.dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            // Enter mode builds no neutral button, so this guard keeps a missing button from
            // failing here.
            if (neutralButton != null) {
                neutralButton.setOnClickListener(this);
            }
        }
    }
}
