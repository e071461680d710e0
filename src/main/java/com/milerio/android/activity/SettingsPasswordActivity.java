/*
 * Hosts the settings-password dialog in an activity whose own window stays hidden. onCreate reads
 * the PasswordMode from the intent, inflates the matching layout, binds whichever views that
 * layout contains, restores typed text after recreation, and shows an AlertDialog whose buttons
 * PasswordDialogListener wires up. The listener calls back into checkPassword, isEmpty, matches
 * and broadcastEvent, and reads the view fields and the dialog field directly. Any dismissal of
 * the dialog finishes the activity.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milerio.android.AppSnapshot;
import com.milerio.android.EncodedPreference;
import com.milerio.android.EncodingType;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;

/**
 * Shows a dialog to change or to enter the settings password.<br/>
 * Which mode is chosen depends on the <code>{@value #MODE_EXTRA}</code> of the intent.
 */
public class SettingsPasswordActivity extends Activity {

    /**
     * Use {@link #MODE_EXTRA} to launch different modes of this activity. A <code>PasswordMode</code>
     * value is required.
     */
    public static final String MODE_EXTRA = NetUtils.qualify(SettingsPasswordActivity.class, "MODE");

    // views are only present in the layout of the matching mode
    TextView invalidPwdText;
    /**
     * Null in change mode, because bindViews only searches the layout that was inflated for the
     * current mode.
     */
    EditText currentPwdField;

    TextView differentPwdText;
    TextView emptyPwdText;
    /**
     * The listener reads this field on the positive button. Its text must be non-empty and equal
     * the confirmation field before it is stored.
     */
    EditText newPwdField;
    EditText confirmPwdField;

    /**
     * Created in onCreate with the chosen mode and registered as the dialog's show listener.
     */
    private PasswordDialogListener dialogListener = null;
    /**
     * Supplies the app name used as the dialog title.
     */
    private AppSnapshot settings = AppSnapshot.getInstance();

    /** Dialog for this activity. */
    AlertDialog dialog = null;

    /** Finishes the activity when the dialog is dismissed. */
    private DialogInterface.OnDismissListener dismissListener = null;

    /** Encoding of the stored password. */
    static final EncodingType encoding = EncodingType.BASE64;

    /**
     * In {@link PasswordMode#CHANGE_PASSWORD} mode a dialog with fields for the new password and its
     * confirmation is shown.<br/>
     * In {@link PasswordMode#ENTER_PASSWORD} mode a dialog with just one field to enter the current
     * password is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the activity's own window so that only the dialog is visible.
        setVisible(false);

        Bundle extras = getIntent().getExtras();
        // Without any extras the mode defaults to entering the password. With extras but no
        // MODE_EXTRA, getSerializable returns null and the check below throws.
        PasswordMode dialogMode = PasswordMode.ENTER_PASSWORD;

        if (extras != null) {
            dialogMode = (PasswordMode) extras.getSerializable(MODE_EXTRA);
        }

        if (dialogMode == null) {
            throw new IllegalArgumentException("Internal Error: Illegal or missing argument for parameter MODE");
        }
        dialogListener = new PasswordDialogListener(this, dialogMode);
        // Finishes the activity on any dismissal of the dialog, not only on a button click.
        dismissListener = (d) -> finish();
        switch (dialogMode) {
        case CHANGE_PASSWORD:
            // Inflated without a parent because setView attaches it to the dialog below.
            View changeView = getLayoutInflater().inflate(R.layout.commons_dialog_change_password, null);
            bindViews(changeView);
            // Must follow bindViews, since restoring text needs the field references it sets.
            restoreFields(savedInstanceState);

            AlertDialog.Builder changeBuilder = new AlertDialog.Builder(this);

            // The button listeners are null here. The real handlers are attached in the listener's
            // onShow, so a click can keep the dialog open.
            changeBuilder.setView(changeView)
                    .setTitle(settings.getAppName())
                    .setPositiveButton(R.string.commons_pwdDialog_btChangePassword, null)
                    .setNeutralButton(R.string.commons_pwdDialog_btClearPassword, null)
                    .setNegativeButton(android.R.string.cancel, null);

            dialog = changeBuilder.create();

            // Registered before show(), so the buttons already have their handlers by the first
            // click.
            dialog.setOnShowListener(dialogListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
            break;

        case ENTER_PASSWORD:
            View enterView = getLayoutInflater().inflate(R.layout.commons_dialog_enter_password, null);
            bindViews(enterView);
            restoreFields(savedInstanceState);

            AlertDialog.Builder enterBuilder = new AlertDialog.Builder(this);
            enterBuilder.setView(enterView)
                    .setTitle(settings.getAppName())
                    .setPositiveButton(R.string.commons_pwdDialog_btUnlockSettings, null)
                    .setNegativeButton(android.R.string.cancel, null);

            dialog = enterBuilder.create();

            dialog.setOnShowListener(dialogListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.show();
            break;
        // Not reached for the two declared modes.
        default:
            break;
        }
    }

    /**
     * Stores the user's input when the activity is paused.
     *
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only fields bound for the current mode are saved. The keys match those that
        // restoreFields reads.
        if (currentPwdField != null) {
            outState.putString("PWD", currentPwdField.getText().toString());
        }
        if (newPwdField != null) {
            outState.putString("PWD_NEW", newPwdField.getText().toString());
        }
        if (confirmPwdField != null) {
            outState.putString("PWD_CONFIRM", confirmPwdField.getText().toString());
        }
    }

    /**
     * Tests the given password against the stored one.
     *
     * @param candidate candidate for the master password
     * @return true if the candidate matches the master password
     */
    final boolean checkPassword(String candidate) {
        // Looks up the preference on every check, using the same base64 encoding the listener uses
        // when it stores or clears the password.
        EncodedPreference pwdPreference = EncodedPreference.getInstance(this, encoding);
        return pwdPreference.matches(candidate);
    }

    /**
     * Binds EditTexts and TextViews to Java objects and hides the message texts.
     *
     * @param view
     *            the inflated content view of the dialog
     */
    private void bindViews(View view) {
        // A lookup returns null when the current mode's layout lacks that view, hence the guard
        // before each hide.
        invalidPwdText = (TextView) view.findViewById(R.id.commons_pwdDialog_txtInvalidPwd);
        if (invalidPwdText != null) {
            invalidPwdText.setVisibility(View.GONE);
        }

        emptyPwdText = (TextView) view.findViewById(R.id.commons_pwdDialog_txtEmptyPwd);
        if (emptyPwdText != null) {
            emptyPwdText.setVisibility(View.GONE);
        }

        differentPwdText = (TextView) view.findViewById(R.id.commons_pwdDialog_txtDifferentPwd);
        if (differentPwdText != null) {
            differentPwdText.setVisibility(View.GONE);
        }

        // These stay null when absent. onSaveInstanceState and restoreFields check for that before
        // touching them.
        currentPwdField = (EditText) view.findViewById(R.id.commons_pwdDialog_edPwd);
        newPwdField = (EditText) view.findViewById(R.id.commons_pwdDialog_edNewPwd);
        confirmPwdField = (EditText) view.findViewById(R.id.commons_pwdDialog_edConfirmPwd);
    }

    /**
     * Fills the edit controls from an bundle.
     *
     * @param savedInstanceState <code>null</code> at first start
     */
    private void restoreFields(Bundle savedInstanceState) {
        // The bundle is null on a first start, so the fields keep their empty layout state.
        if (savedInstanceState != null) {
            // do only restore fields when bundle is valid

            if (currentPwdField != null) {
                currentPwdField.setText(savedInstanceState.getString("PWD"));
            }
            if (newPwdField != null) {
                newPwdField.setText(savedInstanceState.getString("PWD_NEW"));
            }
            if (confirmPwdField != null) {
                confirmPwdField.setText(savedInstanceState.getString("PWD_CONFIRM"));
            }
        }
    }

    /** test if current field is empty. */
    boolean isEmpty(String fieldText) {
        // Null counts as empty, so a missing value is rejected the same way as blank input.
        return fieldText == null || fieldText.isEmpty();
    }

    /**
     * Test if the passwords in both fields are the same.
     *
     * @param fieldText1
     * @param fieldText2
     * @return if both text fields have the same, non-empty password.
     */
    final boolean matches(String fieldText1, String fieldText2) {
        // Returns false when the first value is null or empty, for example ("", ""). It also
        // returns false for ("ab", null), since equals(null) is false.
        return fieldText1 != null && !fieldText1.isEmpty() && fieldText1.equals(fieldText2);
    }

    /** Broadcasts an intent for a password-event. */
    void broadcastEvent(PasswordEvent event) {
        // The action is NetUtils.qualify applied to the enum class and the constant name.
        // PasswordIntentFilter builds its actions with NetUtils.qualifiedEnumName.
        Intent intent = new Intent(NetUtils.qualify(event.getClass(), event.name()));
        // sendBroadcast delivers asynchronously, so receivers may run after this activity has
        // already finished.
        sendBroadcast(intent);
    }

}
