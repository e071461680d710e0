package com.milerio.android.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.milerio.android.AppSnapshot;
import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.license.LicenseStatus;
import com.milerio.android.license.LicenseValidationHandler;
import com.milerio.android.license.ValidationListener;
import com.milerio.android.net.NetUtils;
import com.milerio.android.permission.PermissionRequest;
import com.milerio.android.preference.CommonPreferenceKeys;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.PreferenceFilter;
import com.milerio.android.preference.PreferencesActivity_About;
import com.milerio.android.support.DialogCancelListener;
import com.milerio.android.support.FileUtils;
import com.milerio.android.vending.billing.activity.IabListActivity;
import com.milerio.android.view.AssetWebView;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Provides a standardized Preferences Activity with standard elements like an About box.
 * Settings contents and appearance is defined by a preference XML layout.<br>
 * 
 * <p>This class handles the lifecycle of a {@link ProgressDialog} for license validation. It starts the {@link ProgressDialog} and shows the result
 * when appropriate. Note that no {@link ProgressDialog} is shown if there is a valid license entry.<br>
 * 
 * <p>Subclasses may customize the preference layout, e.g. in {@link Activity#onResume()}:
 * 
 * <pre>
 * &#64;Override
 * public void onResume() {
 * TApplication app = (TApplication) getApplication();
 * 
 * PreferenceScreen screen = this.getPreferenceScreen();
 * Preference pref = screen.findPreference(&quot;somePref&quot;);
 * pref.setSummary(app.getFullVersion());
 * }
 * </pre>
 * 
 */
public class CommonPreferences extends PreferenceActivity implements OnPreferenceClickListener, OnPreferenceChangeListener,
        ValidationListener {

    /** The log obj. */
    public static Logger log = LoggerRegistry.getLogger("ACME CommonsPreferences");

    /** These are the dialog ids from showDialog(int) to refer uniformly to the different dialogs shown by this activity. */
    private static final int DLG_VERSION = 1;
    /** Credits dialog id. */
    protected static final int DLG_CREDITS = 2;
    /** Demo license dialog id. */
    private static final int DLG_DEMO_LICENSE = 3;

    /** License OK for APK dialog id. */
    protected static final int DLG_LICENSE_OK_APK = 5;

    /** License update dialog id. */
    protected static final int DLG_LICENSE_UPDATE = 6;

    /** Error dialog id. */
    protected static final int DLG_LICENSE_EXCEPTION = 8;

    /** The manual license allowed. */
    private static Boolean manualLicenseAllowed = null;

    /** The preferences res id. */
    private int preferencesResId;

    {
        // Default layout for the no-argument constructor; the protected constructor replaces it
        // before onCreate inflates it.
        preferencesResId = R.xml.commons_preferences;
    }

    /**
     * Instantiates a new common preferences.
     */
    public CommonPreferences() {
        super();
    }

    /**
     * Instantiates a new common preferences.
     *
     * @param preferencesResId the preferences res id
     */
    protected CommonPreferences(int preferencesResId) {
        super();
        // Runs after the instance initializer, so this value wins over the default
        // commons_preferences layout.
        this.preferencesResId = preferencesResId;
    }

    /**
     * Shows the current license status. If no usable license is available and billing is not enabled, the license validation is started and its
     * progress is shown by means of a {@link ProgressDialog}.
     * 
     * @param showBillingMessage
     *            true to not show the license dialog for an expired license
     */
    public void checkLicenseStatus(boolean showBillingMessage) {
        // Calling application owns the LicenseInfo info
        TApplication app = (TApplication) getApplication();
        // The application owns the LicenseInfo; this activity only reads it and, while waiting,
        // registers the shared callback on it.
        LicenseInfo licenseInfo = app.getLicense();

        // All licensing is done, so just show the available info
        long expiration = licenseInfo.getExpiration();
        // A usable but expired license still falls through to billing or validation when
        // showBillingMessage is true, so the user is not told it is fine.
        if (LicenseInfo.isUsable(expiration) && !(showBillingMessage && LicenseInfo.stateOf(expiration) == LicenseStatus.EXPIRED)) {
            // Valid get out of here
            super.showDialog(DLG_LICENSE_OK_APK);
        } else if (licenseInfo.isBillingEnabled()) {
            // Not yet selected options: ask for a consent to upgrade the features
            super.showDialog(DLG_DEMO_LICENSE);
        } else {
            // Keep listening for new information
            licenseInfo.setListener(licenseCallback);
            // No active option: keep waiting, even if it may be useless
            this.progressDialog = new ProgressDialog(this);
            // Only this branch shows a progress dialog; a usable license or enabled billing shows
            // its result dialog at once.
            progressDialog.setMessage(getString(R.string.commons_preferences_license_status_dialog_msg_wait));
            progressDialog.setCancelable(true);
            // Clearing the field on dismiss makes onValidationResult ignore results that arrive
            // after the user cancelled the wait.
            progressDialog.setOnDismissListener(dlg -> progressDialog = null);
            progressDialog.show();
            // Validation is only started when none is running, so a second tap joins the pending
            // one instead of starting another.
            if (LicenseInfo.stateOf(expiration) != LicenseStatus.VALIDATING) {
                licenseInfo.startValidation();
            }
        }
    }

    /**
     * By default creates an intent for {@link ManualLicense}; derived classes may override this.
     * 
     * @param showLogging
     *            false if the progress has already been started.
     */
    protected void startManualLicense(boolean showLogging) {
        // Request code 1 is matched in onActivityResult as the manual license result.
        Intent intent = new Intent(this, ManualLicense.class);
        // The extra carries the inverse of showLogging: false here means the progress is already
        // running.
        intent.putExtra("progressStarted", !showLogging);
        startActivityForResult(intent, 1);
    }

    /**
     * Checks if is manual license enabled.
     *
     * @return true, if is manual license enabled
     */
    protected boolean isManualLicenseEnabled() {
        // The answer is cached in a static field, so it is computed once per process and shared by
        // every instance.
        if (manualLicenseAllowed == null) {
            TApplication app = (TApplication) super.getApplication();
            manualLicenseAllowed = app.hasInternetPermission();
            // Manual entry needs both the internet permission and the ManualLicense activity; if
            // either is missing the button is never offered.
            manualLicenseAllowed = manualLicenseAllowed && app.hasActivity(ManualLicense.class);
        }
        return manualLicenseAllowed.booleanValue();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code, but the call still
        // reaches super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 1: { // Manual license edition
                // The returned extra is discarded; subclasses react through
                // isLicenseDetailHandled.
                data.getStringExtra("licenseDetail");
                isLicenseDetailHandled();
                break;
            }

            case 111: // Import preferences
                // Request code 111 is the chooser started by the import preference.
                String filePath = FileUtils.getPathFromUri(this, data.getData());
                if (filePath == null) {
                    // Data transmitted but we could not find a valid preference files path
                    Toast.makeText(this, getString(R.string.commons_preferences_import_preferences_invalid_file), Toast.LENGTH_LONG).show();
                } else {
                    // Strip "file://" if present (Samsung Galaxy...)
                    if (filePath.startsWith("file://")) {
                        filePath = filePath.substring(7);
                    }
                    try {
                        PreferenceFilter f = PreferenceFilter.getInstance();
                        f.importPreferences(filePath);
                        // Restart
                        Intent intent = getIntent();
                        // The activity restarts so the preference views are rebuilt from the
                        // values just imported.
                        finish();
                        startActivity(intent);
                        Toast.makeText(this, getString(R.string.commons_preferences_import_preferences_message, filePath), Toast.LENGTH_LONG)
                                .show();
                    } catch (PreferenceException pe) {
                        Toast.makeText(this, getString(R.string.commons_preferences_import_preferences_error, filePath,
                                pe.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Inflate the preference layout and bind the preference entries to the related methods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(preferencesResId);

        // Register the class as click listener of the optional preferences
        PreferenceScreen screen = super.getPreferenceScreen();
        // Every common entry is optional here; a layout without one of these keys is simply not
        // bound.
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.aboutKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.manualKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.newsKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.videosKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.licenseKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.versionKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.welcomeKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.termsAndConditionsKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.privacyPolicyKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.permissionsKey, true, this, false, this, false);

        // Show the system id as summary
        Preference pref = bindPreferenceWithListeners(screen, CommonPreferenceKeys.systemIdKey, true, this, false, this, false);
        if (pref != null) {
            // Called once by hand so the system id summary is set before any change event happens;
            // the null value is not read for this key.
            onPreferenceChange(pref, null);
        }

        bindPreferenceWithListeners(screen, CommonPreferenceKeys.preferencesImportKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.preferencesExportKey, true, this, false, this, false);
        bindPreferenceWithListeners(screen, CommonPreferenceKeys.passwordKey, true, this, false, this, false);

        // Subclasses run their own setup only after all common entries are bound.
        onPreferencesReady(savedInstanceState, screen);
    }

    /** Performs any needed operations after the preferences are loaded. */
    protected void onPreferencesReady(Bundle savedInstanceState, PreferenceScreen screen) {
        // Does nothing
    }

    /**
     * Shows the pre-defined dialogs: version, credits, demo dialog and license dialogs.<br>
     * Subclasses have to extend the method in order to have their own dialogs.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Creates the dialog according to its id
        switch (id) {
        case DLG_CREDITS:
            return this.createCreditsDialog();

        // Shown after a validation reports a non-zero result; with billing the OK button leads to
        // the upgrade.
        case DLG_LICENSE_EXCEPTION: {
            // Error describing the problem
            TApplication tapp = (TApplication) getApplication();
            AlertDialog.Builder alert = new AlertDialog.Builder(this)//
                    .setTitle(AppSnapshot.getInstance().getAppName())//
                    .setIcon(android.R.drawable.ic_dialog_alert)//
                    .setMessage(buildLicenseMessage(id, tapp))//
                    .setCancelable(true);
            if (tapp.hasBilling()) {
                alert.setPositiveButton(android.R.string.ok, new UpgradeClickListener(this));
                alert.setNeutralButton(android.R.string.cancel, null);
            } else {
                alert.setPositiveButton(android.R.string.ok, null);
                // Offer the manual license entry
                addManualLicenseButton(alert);
            }
            return alert.create();
        }

        // Both ids share one builder; the message differs by id through buildLicenseMessage.
        case DLG_LICENSE_OK_APK:
        case DLG_LICENSE_UPDATE: {
            TApplication tapp = (TApplication) getApplication();
            AlertDialog.Builder alert = new AlertDialog.Builder(this)//
                    .setTitle(AppSnapshot.getInstance().getAppName())//
                    .setIcon(android.R.drawable.ic_dialog_info)//
                    .setCancelable(true)//
                    .setMessage(buildLicenseMessage(id, tapp))//
                    .setPositiveButton(android.R.string.ok, null);
            if (tapp.hasBilling()) {
                // Can upgrade
                alert.setNeutralButton(R.string.commons_preferences_license_status_dialog_btn_billing, new UpgradeClickListener(this));
            }
            // Offer the manual license entry
            addManualLicenseButton(alert);
            return alert.create();
        }

        case DLG_DEMO_LICENSE: {
            // Demo license detected, probably :: show is demo license
            TApplication tapp = (TApplication) getApplication();
            return new AlertDialog.Builder(this)//
                    .setTitle(AppSnapshot.getInstance().getAppName())//
                    .setIcon(android.R.drawable.ic_dialog_info)//
                    .setCancelable(true)//
                    .setMessage(buildLicenseMessage(id, tapp))//
                    .setPositiveButton(android.R.string.ok, new UpgradeClickListener(this))//
                    .setNegativeButton(android.R.string.cancel, null)//
                    .create();
        }

        case DLG_VERSION:
            return this.createVersionDialog();

        // Unknown ids return null so subclass ids can be handled by an override that calls this
        // first.
        default:
            return null;
        }
    }

    /** Stops listening for license validation results. */
    @Override
    protected void onPause() {
        super.onPause();
        // The callback is static and outlives the activity, so the listener is removed while
        // paused and set again in onResume.
        licenseCallback.setListener(null);
    }

    /** Updates the summary of the system id preference. */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null) {
            // The key is read right after, so a null preference fails here with a clear message.
            throw new NullPointerException("Internal Error: preference must not be null");
        }
        String key = preference.getKey();

        if (key.equals(CommonPreferenceKeys.systemIdKey)) {
            TApplication app = (TApplication) getApplication();
            String systemId = app.getPath();
            // An empty or null id is shown as the unavailable text, not as a blank summary.
            preference.setSummary(TextUtils.isEmpty(systemId) ? getString(R.string.commons_preferences_unavailable) : systemId);
        }
        // Always true, so every change this listener receives is accepted and stored.
        return true;
    }

    /**
     * Handles the clicks on the common preferences.
     * 
     * @return true if the preference was handled, false otherwise
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Matches only keys bound in onCreate; any other key returns false so the default handling
        // applies.
        String key = preference.getKey();
        if (key.equals(CommonPreferenceKeys.licenseKey)) {

            // Check validity or requires to buy a license key for allowing the use of application
            TApplication app = (TApplication) getApplication();
            if (app.hasBilling()) {
                // In app Billing
                if (NetUtils.hasNetworkConnection(getApplicationContext())) {
                    Intent intent = new Intent(CommonPreferences.this, IabListActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Manual Licensing
                this.checkLicenseStatus(true);
            }
            return true;
        } else if (key.equals(CommonPreferenceKeys.aboutKey)) {
            Intent intent = new Intent(CommonPreferences.this, PreferencesActivity_About.class);
            startActivity(intent);
            return true;
        } else if (key.equals(CommonPreferenceKeys.manualKey)) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.getString(R.string.commons_preferences_manual_link)));
            // invoke the intent
            startActivity(intent);
            return true;

        } else if (key.equals(CommonPreferenceKeys.newsKey)) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.getString(R.string.commons_preferences_news_url)));
            // invoke the intent
            startActivity(intent);
            return true;

        } else if (key.equals(CommonPreferenceKeys.termsAndConditionsKey)) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.getString(R.string.commons_preferences_terms_and_conditions_link)));
            // invoke the intent
            startActivity(intent);
            return true;

        } else if (key.equals(CommonPreferenceKeys.privacyPolicyKey)) {

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(this.getString(R.string.commons_preferences_privacy_policy_link)));
            // invoke the intent
            startActivity(intent);
            return true;

        } else if (key.equals(CommonPreferenceKeys.permissionsKey)) {
            PermissionRequest.getInstance(this, 0).openPreferences();
            return true;
        } else if (key.equals(CommonPreferenceKeys.versionKey)) {
            // A boolean resource chooses between the HTML about screen and the built-in dialog.
            if (this.getResources().getBoolean(R.bool.commons_aboutbox_as_html)) {
                startActivity(new Intent(this, AboutActivity.class));
            } else {
                // Default is the dialog
                showDialog(DLG_VERSION);
            }
            return true;
        } else if (key.equals(CommonPreferenceKeys.videosKey)) {
            // Only this link catches a missing browser; the other ACTION_VIEW links let
            // ActivityNotFoundException propagate.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(this.getString(R.string.commons_preferences_videos_url)));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Crashlytics.logException(anfe);
                log.error("Cannot open browser: s", anfe, anfe.getMessage());
            }
            return true;
        } else if (key.equals(CommonPreferenceKeys.welcomeKey)) {
            Intent intent = new Intent(CommonPreferences.this, WelcomeActivity.class);
            intent.putExtra("backup-finished", true);
            startActivity(intent);
            return true;
        } else if (key.equals(CommonPreferenceKeys.preferencesImportKey)) {
            // Without read permission no file picker is opened; the user only sees a toast.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(
                        getApplicationContext(),
                        getApplicationContext().getResources().getString(R.string.commons_toast_no_read_external_storage_permissions),
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    // Let user select file with default system file explorer
                    Intent defaultExplorerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    defaultExplorerIntent.setType("*/*");
                    defaultExplorerIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Let user select file with Samsung file explorer (especially for file selection in removable storage)
                    Intent samsungExplorerIntent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
                    samsungExplorerIntent.putExtra("CONTENT_TYPE", "*/*");
                    // Put all intents together to allow user to select their preferred file explorer
                    Intent chooserIntent = Intent.createChooser(defaultExplorerIntent, null);
                    // The Samsung picker is offered as an extra choice next to whatever handles
                    // ACTION_GET_CONTENT.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { samsungExplorerIntent });
                    // Request code 111 returns to the import branch of onActivityResult.
                    startActivityForResult(chooserIntent, 111);
                } catch (Exception e) {
                    // Inform user that file explorer is missing
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.commons_preferences_import_preferences_no_file_explorer_dialog_title);
                    builder.setMessage(R.string.commons_preferences_import_preferences_no_file_explorer_dialog_message);
                    builder.setPositiveButton(R.string.commons_preferences_import_preferences_no_file_explorer_dialog_yes,
                            (dialog, which) -> FileUtils.openFileManagerInStore(this, dialog, which)).setNegativeButton(
                                    R.string.commons_preferences_import_preferences_no_file_explorer_dialog_no,
                                    DialogCancelListener.instance);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
            return true;
        } else if (key.equals(CommonPreferenceKeys.preferencesExportKey)) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(
                        getApplicationContext(),
                        getApplicationContext().getResources().getString(R.string.commons_toast_no_write_external_storage_permissions),
                        Toast.LENGTH_SHORT).show();
            } else {
                PreferenceFilter f = PreferenceFilter.getInstance();
                try {
                    // Restart
                    Intent intent = getIntent();
                    // finish and restart are issued before the export runs, so the toast appears
                    // while the new instance starts.
                    finish();
                    startActivity(intent);
                    f.exportPreferences();
                    Toast.makeText(this, getString(R.string.commons_preferences_export_preferences_message, f.getFilePath()), Toast.LENGTH_LONG).show();
                } catch (PreferenceException pe) {
                    Toast.makeText(this, getString(R.string.commons_preferences_export_preferences_error, f.getFilePath(), pe.getLocalizedMessage()),
                            Toast.LENGTH_LONG).show();
                }
            }
            return true;
        } else if (key.equals(CommonPreferenceKeys.passwordKey)) {
            Intent intent = new Intent(CommonPreferences.this, SettingsPasswordActivity.class);
            // A new task flag is set although the caller is an activity; the password screen runs
            // outside this task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(SettingsPasswordActivity.MODE_EXTRA, PasswordMode.CHANGE_PASSWORD);
            startActivity(intent);
            return true;
        } else if (key.equals(CommonPreferenceKeys.systemIdKey)) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the displayed summary, so an unavailable id copies the unavailable text.
            ClipData clip = ClipData.newPlainText(preference.getTitle(), preference.getSummary());
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
            }

            // Informs the user that the system ID has been stored in the clipboard
            Toast.makeText(this, R.string.commons_preferences_systemid_clipboard, Toast.LENGTH_LONG).show();

            return true;
        }

        // Not managed
        return false;
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        switch (dialogId) {
        // Dialogs are cached after the first showDialog, so the message is rebuilt here to reflect
        // the current license; DLG_LICENSE_UPDATE is not refreshed.
        case DLG_LICENSE_EXCEPTION:
        case DLG_LICENSE_OK_APK: {
            TApplication app = (TApplication) getApplication();
            AlertDialog alertDialog = (AlertDialog) dialog;
            alertDialog.setMessage(buildLicenseMessage(dialogId, app));
            break;
        }
        default:
            break;
        }
    }

    /** Starts listening for license validation results and refreshes the license state. */
    @Override
    protected void onResume() {
        super.onResume();

        // Keep listening for new information
        licenseCallback.setListener(this);

        refreshLicenseState();
    }

    /**
     * Hook for subclasses, called on resume; does nothing by default.
     */
    protected void refreshLicenseState() {
    }

    /**
     * Create credits dialog.
     *
     * @return the dialog
     */
    protected Dialog createCreditsDialog() {
        TApplication app = (TApplication) getApplication();

        // credits.html is loaded by the supported languages of the application.
        AssetWebView webview = new AssetWebView(this);
        webview.loadAsset("credits.html", app.getSupportedLanguages());

        String title = getString(R.string.commons_credits_title);
        return new AlertDialog.Builder(this)//
                .setTitle(title)//
                .setIcon(android.R.drawable.ic_dialog_info)//
                .setCancelable(true)//
                .setView(webview)//
                .setCancelable(true)//
                .setPositiveButton(R.string.commons_button_close, null)//
                .create();
    }

    /**
     * Builds the message for an {@link AlertDialog} describing the current {@link LicenseInfo} depending on the dialog.
     *
     * @param id
     *            the id
     * @param app
     *            the app
     * @return the string
     */
    protected String buildLicenseMessage(int id, TApplication app) {
        LicenseInfo licenseInfo;
        String template;
        switch (id) {
        case DLG_DEMO_LICENSE:
            template = getString(R.string.commons_preferences_license_status_dialog_msg_demo);
            break;

        case DLG_LICENSE_EXCEPTION:
            // Info detail with error message
            licenseInfo = app.getLicense();
            String detail = licenseInfo.getDetail();
            // The detail text from LicenseInfo is inserted into the error template.
            template = getString(R.string.commons_preferences_license_status_dialog_msg_err, detail);
            break;

        default:

            // Info with license information
            licenseInfo = app.getLicense();
            int kind = licenseInfo.getLicenseKind();
            long expiration = licenseInfo.getExpiration();
            LicenseStatus licenseStatus = LicenseInfo.stateOf(expiration);

            int tmpltId;
            // A missing license with billing available points the user to in-app purchase instead
            // of a kind-specific text.
            if (licenseStatus == LicenseStatus.MISSING && app.hasBilling()) {
                tmpltId = R.string.commons_preferences_license_status_dialog_msg_inapp;
            } else {
                // Fallback for an unknown license kind.
                tmpltId = R.string.commons_preferences_license_status_dialog_msg_ok_setup;
                switch (kind) {
                case 'O': // APK
                    tmpltId = licenseStatus == LicenseStatus.EXPIRED ? R.string.commons_preferences_license_status_dialog_msg_update_android_market
                            : R.string.commons_preferences_license_status_dialog_msg_ok_android_market;
                    break;

                case 'B': // In App Billing
                    tmpltId = R.string.commons_preferences_license_status_dialog_msg_ok_billing;
                    break;

                case 'F': // File
                    tmpltId = licenseStatus == LicenseStatus.EXPIRED ? R.string.commons_preferences_license_status_dialog_msg_update_file
                            : R.string.commons_preferences_license_status_dialog_msg_ok_file;
                    break;

                case 'M': // Manual
                    tmpltId = licenseStatus == LicenseStatus.EXPIRED ? R.string.commons_preferences_license_status_dialog_msg_update_manual
                            : R.string.commons_preferences_license_status_dialog_msg_ok_manual;
                    break;

                default:
                    break;
                }
            }

            // Information with expiration date
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Info message
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.commons_version_text, app.getFullVersion()));
            sb.append('\n');

            // The raw license key line is left out when there is none.
            String licenseId = app.getLicenseKey();
            if (licenseId != null) {
                // Raw License ID
                sb.append(licenseId);
                sb.append('\n');
            }

            sb.append('\n');
            // Every kind template gets the expiration date as its argument, even ones that may not
            // show it.
            sb.append(getString(tmpltId, df.format(new Date(expiration))));
            return sb.toString();
        }
        // Only the demo and error ids reach this return; the default case returns earlier.
        return template;
    }

    private AlertDialog.Builder addManualLicenseButton(AlertDialog.Builder alert) {
        // Adds nothing when manual entry is not allowed, leaving the dialog's other buttons as
        // they are.
        if (this.isManualLicenseEnabled()) {
            // Offers acquisition of license through manual entry
            alert.setNeutralButton(R.string.commons_preferences_license_status_dialog_btn_manual, new PreferenceClickListener(this, true));
        }

        return alert;
    }

    /**
     * Creates the version dialog.
     * 
     * Subclasses may override this method to create a custom About dialog.
     * 
     * @see android.app.Activity#onCreateDialog(int)
     */
    protected Dialog createVersionDialog() {
        TApplication app = (TApplication) getApplication();
        View aboutView = LayoutInflater.from(this).inflate(R.layout.commons_dlg_version, null);

        AlertDialog.Builder aboutBox = new AlertDialog.Builder(this)//
                .setTitle(AppSnapshot.getInstance().getAppName())//
                .setIcon(android.R.drawable.ic_dialog_info)//
                .setCancelable(true)//
                .setView(aboutView)//
                .setCancelable(true)//
                .setNeutralButton(R.string.commons_version_btn_credits, (dialog, which) -> showDialog(DLG_CREDITS));

        aboutBox.setPositiveButton(R.string.commons_button_close, null);

        // APP text content, along with its VERSION
        String text = getString(R.string.commons_version_text, app.getFullVersion());
        ((TextView) aboutView.findViewById(R.id.commons_version_text)).setText(text);

        // Copyright notice
        text = getString(R.string.commons_version_copyright, getString(R.string.commons_version_years));
        ((TextView) aboutView.findViewById(R.id.commons_version_copyright)).setText(text);

        // Web-site linkage
        TextView site = (TextView) aboutView.findViewById(R.id.commons_version_link);
        // Without a movement method, links in the site text would not respond to taps.
        site.setMovementMethod(LinkMovementMethod.getInstance());

        return aboutBox.create();
    }

    /**
     * A progress dialog is presented meanwhile the license is verified. Once the license is verified, this must be cancelled if it is still showing.
     */
    @Override
    public void onValidationResult(int id, int msg, String extra, Throwable cause) {
        // A null dialog means nobody is waiting: the user cancelled, or the check never started
        // one.
        if (progressDialog != null) {
            try {
                // Close
                progressDialog.dismiss();
                // Avoid risk of previous use of progress dialog
                progressDialog = null;

                // Zero means success; success shows the status again with billing messages off,
                // any other value shows the error dialog.
                if (msg == 0) {
                    // Validation succeeded: show the license status
                    checkLicenseStatus(false);
                } else {
                    super.showDialog(DLG_LICENSE_EXCEPTION);
                }

            } catch (Throwable t) {
                log.error("Error while showing license validation result", t);
            }
        }
    }

    /** The progress dialog. */
    private ProgressDialog progressDialog;

    /** The license callback. */
    private static LicenseValidationHandler licenseCallback = new LicenseValidationHandler(false);

    /**
     * Get the Preference with the given key and assigns the calling Activity as Listener to given preference changes.
     *
     * @param prefScreen
     *            the screen given by this.getPreferenceScreen()
     * @param key
     *            the key of the Preference
     * @param isClickListener
     *            the is Click Listener
     * @param isChangeListener
     *            the is Change Listener
     * @return the Preference given by the key
     */
    protected Preference bindPreference( //
            PreferenceScreen prefScreen,//
            String key,//
            boolean isClickListener,//
            boolean isChangeListener) {

        // Preferences bound through this method are mandatory: a missing key throws.
        return bindPreferenceWithListeners(prefScreen, key, isClickListener, this, isChangeListener, this, true);
    }

    /**
     * Gets the preference with the given key and assigns the given listeners as Interface to the given preference.
     *
     * @param prefScreen
     *            the screen given by this.getPreferenceScreen()
     * @param key
     *            the key of the Preference
     * @param isClickListener
     *            the is Click Listener
     * @param clickListener
     *            the click listener
     * @param isChangeListener
     *            the is Change Listener
     * @param changeListener
     *            the preference Change Listener
     * @param isRequired
     *            is the preference mandatory
     * @return the Preference given by the key
     */
    protected Preference bindPreferenceWithListeners( //
            PreferenceScreen prefScreen,//
            String key,//
            boolean isClickListener,//
            OnPreferenceClickListener clickListener,//
            boolean isChangeListener,//
            OnPreferenceChangeListener changeListener,//
            boolean isRequired) {

        Preference pref = prefScreen.findPreference(key);
        if (pref == null) {
            if (isRequired) {
                String msg = "Cannot find preference '" + key + "'.";
                log.fatal2(msg);
                // A mandatory key that is missing stops the activity at creation instead of
                // failing later on a null.
                throw new NullPointerException(msg);
            }
        } else {
            if (isClickListener) {
                pref.setOnPreferenceClickListener(clickListener);
            }
            if (isChangeListener) {
                pref.setOnPreferenceChangeListener(changeListener);
            }
        }
        return pref;
    }

    /**
     * Constructs a Preference for license request and assigns as default key and title.
     *
     * @param order
     *            the order of the Preference for sorting
     * @return the Preference for license
     */
    protected Preference createLicensePreference(int order) {
        // key, title, and controller
        Preference licensePref = new Preference(this);
        licensePref.setOrder(order);
        licensePref.setTitle(R.string.commons_preferences_license_status_title);
        licensePref.setSummary(R.string.commons_preferences_license_status_summary);
        // This key is not one of the CommonPreferenceKeys, so onPreferenceClick does not handle
        // it; the lambda below does.
        licensePref.setKey("PREF_MOAS_LICENSE");
        licensePref.setOnPreferenceClickListener(pref -> {
            // false shows the valid-license dialog even when that license has expired.
            checkLicenseStatus(false);
            return true;
        });

        return licensePref;
    }

    /**
     * Checks if is license detail handled.
     *
     * @return true, if is license detail handled
     */
    public boolean isLicenseDetailHandled() {
        // Default hook that handles nothing; subclasses override it to react to a manual license
        // result.
        return false;
    }

}
