/*
 * Activities that acquire a license build on this class. A subclass calls setViews from its setup,
 * then validateLicense with the entered data. Results travel through the static licenseCallback,
 * which is pointed at the activity in onResume and cleared in onPause, so a result reaches
 * whichever instance is in the foreground, including one recreated after rotation. The progress
 * flag is saved with the instance state and restored by setViews, so a running validation keeps
 * its progress view across recreation.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.milerio.android.TApplication;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.license.LicenseValidationHandler;
import com.milerio.android.license.ValidationListener;

/**
 * Base of the activities that acquire a license: validates the entered license data, shows the
 * progress instead of the form while the validation runs, and its result in a dialog. Closing the
 * dialog returns the result detail to the caller (extra <code>licenseDetail</code>).
 */
public abstract class AbstractLicenseAcquisition extends Activity implements ValidationListener {

    /** Extra and saved state: a validation is running. */
    private static final String PROGRESS_STARTED = "progressStarted";

    /** Passes the validation results to the resumed activity. */
    private static LicenseValidationHandler licenseCallback = new LicenseValidationHandler(false);

    /** The views with the form and with the progress. */
    private View formGroup;
    private View progressGroup;

    /** A validation is running. */
    private boolean progressStarted;

    /**
     * Builds the text of the result dialog.
     *
     * @param validationType the license kind
     * @param code one of the ValidationListener CODE_* constants
     * @param detail the detail of the result
     * @param cause the error, or null
     */
    protected abstract String buildDialogMessage(int validationType, int code, String detail, Throwable cause);

    /**
     * Sets the views of form and progress, showing the progress if a validation is running.
     */
    protected void setViews(Bundle savedInstanceState, View form, View progress) {
        // setViews must run before validateLicense or onValidationResult, because showProgress
        // uses both views.
        formGroup = form;
        progressGroup = progress;

        // Saved state wins over the intent extras. On a first start the caller may pass
        // progressStarted=true in the extras; after recreation the saved bundle decides.
        Bundle state = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        showProgress((state != null) && state.getBoolean(PROGRESS_STARTED));

        // A validation started by the caller reports here too
        if (progressStarted) {
            getLicense().setListener(licenseCallback);
        }
    }

    /**
     * Sets the license data and validates it; the result is shown by {@link #onValidationResult}.
     */
    protected void validateLicense(String licenseData) {
        LicenseInfo license = getLicense();

        // Progress is shown first so the form stays hidden while setLicenseData runs.
        showProgress(true);
        // The listener is attached before the data is set, so a result produced during or after
        // setLicenseData goes to licenseCallback.
        license.setListener(licenseCallback);

        if (!license.setLicenseData(licenseData)) {
            // No validation started, so no result will follow: show the state reached
            long expiration = license.getExpiration();
            onValidationResult(license.getLicenseKind(),
                    LicenseInfo.isUsable(expiration) ? CODE_INFO : CODE_INVALID_HARD, license.getDetail(), null);
        }
    }

    @Override
    public void onValidationResult(int storeKind, int code, final String detail, Throwable ex) {
        // Hides the progress and brings the form back before the dialog opens.
        showProgress(false);

        // setCancelable(false) leaves OK as the only way out, so closing the dialog always sets a
        // result and finishes.
        new AlertDialog.Builder(this)
                .setMessage(buildDialogMessage(storeKind, code, detail, ex))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // detail is final so the button lambda can capture it; the caller gets it even
                    // when null.
                    setResult(RESULT_OK, new Intent().putExtra("licenseDetail", detail));
                    finish();
                })
                .show();
    }

    private LicenseInfo getLicense() {
        // The cast requires the application class to be TApplication.
        return ((TApplication) getApplication()).getLicense();
    }

    private void showProgress(boolean started) {
        progressStarted = started;
        formGroup.setVisibility(started ? View.GONE : View.VISIBLE);
        progressGroup.setVisibility(started ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Results reach this activity only while it is in the foreground; between onPause and
        // onResume the handler has no listener.
        licenseCallback.setListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        licenseCallback.setListener(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that setViews restores the progress view after recreation.
        outState.putBoolean(PROGRESS_STARTED, progressStarted);
    }
}
