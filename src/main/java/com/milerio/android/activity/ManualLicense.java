package com.milerio.android.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.permission.Permission;
import com.milerio.android.permission.PermissionRequest;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.EnumSet;

/**
 * This activity is used to manually enter the license code for the App and validate it.
 */
public class ManualLicense extends AbstractLicenseAcquisition implements View.OnClickListener, TextWatcher {

    /** The log obj. */
    private static Logger log = LoggerRegistry.getLogger("ManualLicense");

    /** The execute button. */
    private Button executeButton;

    /** The edCode. */
    protected EditText codeField;

    /** The tv device id. */
    private TextView deviceIdView;

    /**
     * Updates the enabled state of the graphical elements: send button is enabled if there is any content in the edit field and the device ID
     * is shown.
     */
    private void updateState() {

        // Enable the button if there is valid characters in the edit field
        boolean enabled = !TextUtils.isEmpty(codeField.getText());
        // Any character enables the button, whitespace included; onClick only rejects an empty
        // string.
        executeButton.setEnabled(enabled);

        TApplication tapp = (TApplication) getApplication();
        String deviceId = tapp.getPath();
        // Without an id the device line shows the unavailable text, and onClick asks for the phone
        // state permission.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getString(R.string.commons_preferences_unavailable);
        }
        deviceIdView.setText(getString(R.string.commons_manual_license_device_id, deviceId));
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateState();
    }

    @Override
    protected String buildDialogMessage(int validationType, int code, String detail, Throwable cause) {

        // 'O' marks a validation through the Android market
        boolean isGoogle = validationType == 'O';
        int tmplId = R.string.commons_manual_license_msg_license_exception;
        switch (code) {
        case 0:
            tmplId = isGoogle ? R.string.commons_manual_license_msg_license_google_ok : R.string.commons_manual_license_msg_license_saved;
            break;

        case 1:
            tmplId = isGoogle ? R.string.commons_manual_license_msg_license_google_ko : R.string.commons_manual_license_msg_license_exception;
            break;

        case 2:
            tmplId = isGoogle ? R.string.commons_manual_license_msg_license_google_ko : R.string.commons_manual_license_msg_license_unknown;
            break;

        case 3:
            tmplId = R.string.commons_manual_license_msg_license_reset;
            break;

        default:
            // An unknown code keeps the exception template and replaces the detail with the code
            // value.
            detail = "Unsupported result " + code;
        }

        // Assemble the message
        return getString(tmplId, detail);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to be done before changing the text to be submitted
    }

    /**
     * Sends the entered code for validation.
     */
    @Override
    public void onClick(View sender) {
        if (sender == executeButton) {
            String licensePlainText = codeField.getText().toString();
            if (licensePlainText.length() == 0) {
                return;
            }

            // This exact text is never sent for validation; it turns on full logging and clears
            // the field.
            if (licensePlainText.equals("#DEBUG#")) {
                // Special String for switch on debugging mode
                log.setLevel((short) 0);
                Toast.makeText(this, "Log level changed", Toast.LENGTH_SHORT).show();

                // Clear the field
                codeField.setText("");

            } else {
                // Without a device ID, request the permission to read it first
                TApplication tapp = (TApplication) getApplication();
                if (TextUtils.isEmpty(tapp.getPath())) {
                    // Validation does not start in this branch; the user must tap again once the
                    // permission gives a device id.
                    PermissionRequest.getInstance(this, 0).checkPermissions(EnumSet.of(Permission.READ_PHONE_STATE));
                } else {
                    validateLicense(licensePlainText);
                }
            }
        }
    }

    /**
     * Creates the layout of the activity from the common manual_license layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.commons_manual_license);

        View formGroup = findViewById(R.id.manual_license_form);
        View progressGroup = findViewById(R.id.manual_license_layProgress);

        // Code entry field
        codeField = (EditText) findViewById(R.id.manual_license_edCode);
        // Registered before updateState so the button state follows every edit from the start.
        codeField.addTextChangedListener(this);

        // Show the acquisition button
        executeButton = (Button) findViewById(R.id.manual_license_btExecute);
        executeButton.setOnClickListener(this);

        // The ID of the device
        deviceIdView = (TextView) findViewById(R.id.manual_license_tvDeviceId);

        // Prepare UI
        updateState();

        // Let the activity show its internal state
        setViews(savedInstanceState, formGroup, progressGroup);
    }

    /** Refreshes the panel when the activity is resumed. */
    @Override
    protected void onResume() {
        super.onResume();
        // The device id may have appeared while paused, for example after the permission was
        // granted.
        updateState();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing to be done while changing the text to be submitted
    }

}
