/*
 * Builds the keyboard and scanner settings screen and keeps its summaries and enabled states in
 * step with the stored values. onPreferencesReady binds each preference, then calls
 * onPreferenceChange with the current stored value so the screen starts out consistent. That same
 * method is the single handler for user edits and for scanner changes forwarded by ScanSettings
 * through onPreferenceChanged. onResume adds the license category, refreshes the summaries that
 * depend on other screens, and registers a receiver for the app list load event, which onPause
 * unregisters. Clicks on the linked preferences open their own editor activities.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.android.inputmethod.milerio.actionkey.ExternalActionActivity;
import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;
import com.milerio.android.TApplication;
import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.barcodekbd.BarcodeBroadcast;
import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.CodeKind;
import com.milerio.android.barcodekbd.ScanState;
import com.milerio.android.barcodekbd.datamodifier.AppListCache;
import com.milerio.android.barcodekbd.datamodifier.DataModifierListEditor;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.android.activitylist.ActivityComponentInfo;
import com.milerio.android.activitylist.ActivityComponentInfoAdmin;
import com.milerio.zxing.client.android.ScanSettings;
import com.milerio.zxing.client.android.PreferenceChangeHandler;
import com.milerio.zxing.client.android.prefs.ScannerPreferences;

/**
 * This class represents the preferences for the keyboard.
 */
public class CameraKeyboardPreferences extends CommonPreferences implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener, PreferenceChangeHandler {

    private Preference autoScanPreference;
    private Preference dataModifierPreference;
    private Preference textShortcutPreference;
    private Preference externalActionPreference;
    private Preference nfcVSettingsPreference;
    private Preference nfcOtherSettingsPreference;
    private Preference keyReplacementPreference;
    private Preference noiseFilterDistancePreference;
    private Preference nfcVibratePreference;

    /**
     * Set in onPreferencesReady; onResume and onPreferenceChange read it, so they depend on that
     * method having run first.
     */
    private CameraConfiguration barcodeSettings;
    /**
     * Built over the store created in onPreferencesReady, separate from the KeyboardConfiguration
     * singleton used for the noise filter values.
     */
    private KeyboardConfiguration keyboardConfiguration;
    /**
     * A new receiver is created on each onResume and must be unregistered in the matching onPause;
     * unregistering one that was never registered makes Android throw IllegalArgumentException.
     */
    private AppListLoadedReceiver stateReceiver;

    /**
     * Uses the keyboard preference layout; the protected constructor lets subclasses supply their
     * own layout resource.
     */
    public CameraKeyboardPreferences() {
        super(R.xml.keyboard_preferences);
    }

    protected CameraKeyboardPreferences(int preferenceResourceId) {
        super(preferenceResourceId);
    }

    @Override
    protected void onPreferencesReady(final Bundle savedInstanceState, PreferenceScreen prefScreen) {
        // The same store is handed to configureCameraScanner so legacy keys can be migrated out of
        // it.
        DefaultedPreferenceStore prefStore = new DefaultedPreferenceStore(this, true);
        barcodeSettings = CameraConfiguration.getInstance();
        this.keyboardConfiguration = new KeyboardConfiguration(prefStore);

        // preferences to show the policies
        dataModifierPreference = bindPreference(prefScreen, BarcodeKbdPreferences.policiesKey, true, false);

        // preferences to define Text Shortcuts
        textShortcutPreference = bindPreferenceWithListeners(prefScreen, BarcodeKbdPreferences.textShortcutsKey, true, this,
                false, this, false);

        // preferences to define how to handle permanent autoscan
        autoScanPreference = bindPreferenceWithListeners(prefScreen, BarcodeKbdPreferences.permanentAutoscanKey, false, this,
                true, this, false);

        // preferences to define settings for NFC V devices
        nfcVSettingsPreference = bindPreferenceWithListeners(prefScreen, BarcodeKbdPreferences.nfcVSettingsKey, true, this,
                false, this, false);

        // preferences to define settings for NFC other devices
        nfcOtherSettingsPreference = bindPreferenceWithListeners(prefScreen, BarcodeKbdPreferences.nfcOtherSettingsKey, true,
                this, false, this, false);

        // preferences for the NFC vibration
        this.nfcVibratePreference = bindPreferenceWithListeners(prefScreen, BarcodeKbdPreferences.nfcVibrateKey, false, this,
                true, this, false);
        // Each binding can yield null, so the initial summary is only set when the preference
        // exists on this screen.
        if (this.nfcVibratePreference != null) {
            onPreferenceChange(this.nfcVibratePreference, this.barcodeSettings.getTriggerMode());
        }

        // preferences to define what scanner types are used
        Preference scanTypePref = bindPreferenceWithListeners(prefScreen, BarcodeKbdPreferences.scanDeviceKey, false, this, true,
                this, false);
        if (scanTypePref != null) {
            // This call also enables or disables the three NFC preferences and the camera scanner,
            // so those preferences must already be bound above; moving it earlier would leave
            // their fields null and skip them.
            onPreferenceChange(scanTypePref, barcodeSettings.getScanType());
        }

        // preferences to define what scanner are used
        Preference scannerPreference = bindPreferenceWithListeners(prefScreen, ScannerPreferences.CAMERA_SCANNER, false, this,
                true, this, false);
        if (scannerPreference != null) {
            // Passes null rather than a stored value, so the autoscan checkbox is set up from
            // hasCameraFor(null); autoScanPreference is bound earlier for this reason.
            onPreferenceChange(scannerPreference, null);
        }

        // preferences for the external action
        this.externalActionPreference = bindPreferenceWithListeners(prefScreen, PreferencesFilterKeyboard.PREF_EXTERNAL_ACTION,
                true, this, false, this, false);

        // preferences for Key replacement
        keyReplacementPreference = bindPreference(prefScreen, PreferencesFilterKeyboard.PREF_SCAN_KEY_REPLACES_KEY, true, false);

        // preference for the noise filter
        KeyboardConfiguration configuration = KeyboardConfiguration.getInstance();
        // The distance preference is bound before the time preference because the time handler
        // enables or disables it.
        this.noiseFilterDistancePreference = bindPreferenceWithListeners(prefScreen,
                PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_DISTANCE, false, this, true, this, false);
        if (this.noiseFilterDistancePreference != null) {
            // Seeds the summary with the singleton's current distance value.
            onPreferenceChange(this.noiseFilterDistancePreference, configuration.touchNoiseThresholdDistance());
        }

        Preference noiseTimePreference = bindPreferenceWithListeners(prefScreen,
                PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_TIME, false, this, true, this, false);
        if (noiseTimePreference != null) {
            // Seeds the summary and, through the time handler, the distance preference's enabled
            // state: a time of 0 disables it.
            onPreferenceChange(noiseTimePreference, configuration.touchNoiseThresholdTime());
        }

        // bind the camera scanner choose items
        configureCameraScanner(prefScreen, prefStore);

        // Start load the application List
        AppListCache.startLoading(this);
    }

    protected void configureCameraScanner(PreferenceScreen prefScreen, final DefaultedPreferenceStore prefStore) {
        // get the cameraScanner configuration
        final ScanSettings config = barcodeSettings.getCameraConfig();
        // Lets ScanSettings add its own items to the screen, then registers this class so their
        // changes come back through onPreferenceChanged.
        config.setupScreen(prefScreen);
        config.setListener(this);

        // Migration of legacy keys runs only when the package name begins with this prefix.
        if (getPackageName().startsWith("com.android.inputmethod.latin")) {
            migrateOldDeviceSettings(prefStore, config);
        }
    }

    /**
     * Each legacy key that is present is copied into ScanSettings and then removed, so a later
     * call finds nothing and does no work. Example: a stored BC_CAMERA_SCANNER_ALWAYS_PAUSE of
     * "500" is parsed to 500, saved as the batch pause, and the key is deleted.
     */
    private void migrateOldDeviceSettings(final DefaultedPreferenceStore preferenceStore,
            final ScanSettings scannerSettings) {
        if (preferenceStore.contains("BC_CAMERA_SCANNER")) {
            String cameraScanner = preferenceStore.getString("BC_CAMERA_SCANNER", null);
            scannerSettings.saveScanner(cameraScanner);

            preferenceStore.remove2("BC_CAMERA_SCANNER");
        }

        if (preferenceStore.contains("BC_CAMERA_SCANNER_ALWAYS_PAUSE")) {
            String cameraSCannerTimeoutString = preferenceStore.getString("BC_CAMERA_SCANNER_ALWAYS_PAUSE", null);
            // A value that cannot be parsed becomes null, and null is what gets passed to
            // saveBatchPause.
            Long cameraSCannerTimeout = NetUtils.parseLong(cameraSCannerTimeoutString, null);
            scannerSettings.saveBatchPause(cameraSCannerTimeout);

            preferenceStore.remove2("BC_CAMERA_SCANNER_ALWAYS_PAUSE");
        }

        if (preferenceStore.contains("BC_CAMERA_SCANNER_ALWAYS_ON")) {
            Boolean cameraSCannerAlwaysOn = preferenceStore.getBooleanOrDefault("BC_CAMERA_SCANNER_ALWAYS_ON", null);
            scannerSettings.saveBatchEnabled(cameraSCannerAlwaysOn);

            preferenceStore.remove2("BC_CAMERA_SCANNER_ALWAYS_ON");
        }

        if (preferenceStore.contains("BARCODE_CHARSET")) {
            String cameraScannerCharset = preferenceStore.getString("BARCODE_CHARSET", null);
            scannerSettings.saveCharset(cameraScannerCharset);

            preferenceStore.remove2("BARCODE_CHARSET");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each lookup by key below keeps the category and its entries
        // from being added twice.
        PreferenceScreen root = getPreferenceScreen();

        TApplication app = (TApplication) getApplication();

        // bind the license preference
        if (app.hasBilling()) {
            // The order of -5000 places the license category ahead of preferences with higher
            // order values.
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("PREF_CATEGORY_LICENSE");
            if (preferenceCategory == null) {
                preferenceCategory = new PreferenceCategory(root.getContext());
                preferenceCategory.setKey("PREF_CATEGORY_LICENSE");
                preferenceCategory.setTitle(getString(R.string.commons_preferences_license_status_category));
                preferenceCategory.setOrder(-5000);

                root.addPreference(preferenceCategory);
            }

            // With billing, the category holds the in-app billing entry; otherwise it holds the
            // license entry. Both use the same category key.
            Preference billingPreference = preferenceCategory.findPreference("PREF_IN_APP_BILLING");
            if (billingPreference == null) {
                // The entry's title and summary are fixed when it is created; later resumes find
                // the existing entry and leave its text as it was.
                preferenceCategory.addPreference(createInAppBillingPreference(-5000));
            }
        } else {
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("PREF_CATEGORY_LICENSE");
            if (preferenceCategory == null) {
                preferenceCategory = new PreferenceCategory(root.getContext());
                preferenceCategory.setKey("PREF_CATEGORY_LICENSE");
                preferenceCategory.setTitle(getString(R.string.commons_preferences_license_status_category));
                preferenceCategory.setOrder(-5000);

                root.addPreference(preferenceCategory);
            }

            Preference licensePreference = preferenceCategory.findPreference("PREF_MOAS_LICENSE");
            if (licensePreference == null) {
                preferenceCategory.addPreference(createLicensePreference(-5000));
            }
        }

        String scanKeyReplaceList = keyboardConfiguration.getScanKeyReplaceListAsString();
        // A null or empty replacement list gets the dedicated empty summary instead of a formatted
        // one.
        if (TextUtils.isEmpty(scanKeyReplaceList)) {
            keyReplacementPreference.setSummary(getString(R.string.keyboard_preferences_replacement_keys_summary_empty));
        } else {
            keyReplacementPreference.setSummary(getString(R.string.keyboard_preferences_replacement_keys_summary,
                    scanKeyReplaceList));
        }

        // These summaries are refreshed here because the values are edited on the NFC sub-screens,
        // so they can change while this screen is paused.
        if (barcodeSettings.isAutoCloseEnabled()) {
            nfcVSettingsPreference.setSummary(R.string.barcodekbd_preferences_nfc_v_settings_summary_on);
        } else {
            nfcVSettingsPreference.setSummary(R.string.barcodekbd_preferences_nfc_v_settings_summary_off);
        }

        if (barcodeSettings.isKeyRepeatEnabled()) {
            nfcOtherSettingsPreference.setSummary(R.string.barcodekbd_preferences_nfc_other_settings_summary_on);
        } else {
            nfcOtherSettingsPreference.setSummary(R.string.barcodekbd_preferences_nfc_other_settings_summary_off);
        }

        updateExternalActionSummary();

        // create and register the reciver for the Application list load event
        this.stateReceiver = new AppListLoadedReceiver(this, null);
        // Paired with the unregister in onPause; the receiver reacts to the app list load that
        // onPreferencesReady started.
        registerReceiver(this.stateReceiver, new IntentFilter(ActivityComponentInfoAdmin.ACTION_DATA_LOAD_FINISHED));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(this.stateReceiver);
        super.onPause();
    }

    protected Preference createInAppBillingPreference(int order) {
        Preference billingPreference = new Preference(this);
        billingPreference.setOrder(order);

        // A fresh license manager is asked for its state each time an entry is built.
        if (((TApplication) getApplication()).createLicenseManager().isActive()) {
            billingPreference.setTitle(R.string.barcode_scanner_demo_buy_title_purchased);
            billingPreference.setSummary(R.string.barcode_scanner_demo_buy_summary_purchased);

        } else {
            billingPreference.setTitle(R.string.barcode_scanner_demo_buy_title);
            billingPreference.setSummary(R.string.barcode_scanner_demo_buy_summary);
        }

        billingPreference.setKey("PREF_IN_APP_BILLING");
        billingPreference.setOnPreferenceClickListener(new BillingPreferenceClickListener(this, this));

        return billingPreference;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog id 100 builds the key search dialog bound to keySearchKey; any other id is left
        // to the superclass.
        switch (id) {
        case 100: {
            return new KeySearchDialogListener(this, BarcodeKbdPreferences.keySearchKey).createDialog();
        }
        default: {
            return super.onCreateDialog(id);
        }
        }
    }

    /**
     * Dispatches on the preference key and returns true for every key, so the new value is always
     * accepted. Keys not matched here go to the superclass, and its return value is ignored.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        if (key.equals(ScannerPreferences.CAMERA_SCANNER)) {
            if (this.autoScanPreference != null && autoScanPreference instanceof CheckBoxPreference) {
                CheckBoxPreference checkBox = (CheckBoxPreference) this.autoScanPreference;
                String value = (newValue != null ? newValue.toString() : null);

                // When the chosen scanner has no camera support, the checkbox is disabled and both
                // summaries show the not-supported text.
                boolean enabled = this.barcodeSettings.hasCameraFor(value);
                int summaryOn = enabled ? R.string.barcodekbd_preferences_permanent_autoscan_summary_on
                        : R.string.barcodekbd_preferences_permanent_autoscan_summary_not_supported;
                int summaryOff = enabled ? R.string.barcodekbd_preferences_permanent_autoscan_summary_off
                        : R.string.barcodekbd_preferences_permanent_autoscan_summary_not_supported;

                checkBox.setEnabled(enabled);
                checkBox.setSummaryOn(summaryOn);
                checkBox.setSummaryOff(summaryOff);
            }
        } else

        if (key.equals(BarcodeKbdPreferences.permanentAutoscanKey)) {
            // Only notifies listeners by broadcast; the value itself is stored by the preference
            // framework.
            BarcodeBroadcast.sendAutoscanPreferenceBroadcast(this);
        } else

        if (key.equals(PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_TIME)) {
            // Example: "150" gives the on-summary with 150 and enables the distance preference,
            // while 0, also used as the fallback value, shows the off-summary and disables it.
            Integer milliSecond = NetUtils.parseInteger(newValue, 0);

            if (milliSecond == 0) {
                preference.setSummary(getString(R.string.barcodekbd_preferences_touch_noiseFilter_time_summary_off));
            } else {
                preference.setSummary(getString(R.string.barcodekbd_preferences_touch_noiseFilter_time_summary_on, milliSecond));
            }

            if (noiseFilterDistancePreference != null) {
                noiseFilterDistancePreference.setEnabled(milliSecond != 0);
            }
        } else

        if (key.equals(PreferencesFilterKeyboard.PREF_TOUCH_NOISEFILTER_DISTANCE)) {
            Integer distance = NetUtils.parseInteger(newValue, 0);
            preference.setSummary(getString(R.string.barcodekbd_preferences_touch_noiseFilter_distance_summary, distance));
        } else

        if (key.equals(BarcodeKbdPreferences.scanDeviceKey)) {
            // The value is parsed with BARCODE as the fallback kind and decides both the summary
            // and which readers are active: NFC enables the NFC preferences and turns the camera
            // scanner off, BOTH enables everything.
            String triggerModeName = newValue != null ? newValue.toString() : null;
            CodeKind deviceKind = CodeKind.BARCODE;
            int summaryId = 0;
            boolean barcodeReader = false;
            boolean nfcReader = false;
            switch (CameraConfiguration.parseScanType(triggerModeName, deviceKind)) {
            case BARCODE:
                summaryId = R.string.barcodekbd_preferences_scan_device_summary_barcode;
                nfcReader = false;
                barcodeReader = true;
                break;
            case NFC:
                summaryId = R.string.barcodekbd_preferences_scan_device_summary_nfc;
                nfcReader = true;
                barcodeReader = false;
                break;
            case BOTH:
                summaryId = R.string.barcodekbd_preferences_scan_device_summary_both;
                nfcReader = true;
                barcodeReader = true;
                break;
            }

            // summaryId stays 0 only when the parsed kind matches none of the cases above, and
            // then a placeholder is shown.
            if (summaryId != 0) {
                preference.setSummary(summaryId);
            } else {
                preference.setSummary("---");
            }

            if (nfcVSettingsPreference != null) {
                nfcVSettingsPreference.setEnabled(nfcReader);
            }

            if (nfcOtherSettingsPreference != null) {
                nfcOtherSettingsPreference.setEnabled(nfcReader);
            }

            if (nfcVibratePreference != null) {
                nfcVibratePreference.setEnabled(nfcReader);
            }

            // Unlike the lines above, this writes to the scanner settings rather than only to the
            // screen.
            barcodeSettings.getCameraConfig().setScannerEnabled(barcodeReader);
        } else if (key.equals(BarcodeKbdPreferences.nfcVibrateKey)) {
            String nfcVibrateSettingsString = newValue != null ? newValue.toString() : null;
            int summary = 0;

            // Unparsed or null values fall back to OFF; a mode matching no case leaves summary at
            // 0 and shows the placeholder.
            switch (CameraConfiguration.parseTriggerMode(nfcVibrateSettingsString, ScanState.OFF)) {
            case ON:
                summary = R.string.barcodekbd_preferences_nfc_vibrate_summary_on;
                break;
            case OFF:
                summary = R.string.barcodekbd_preferences_nfc_vibrate_summary_off;
                break;
            case SUCCESS:
                summary = R.string.barcodekbd_preferences_nfc_vibrate_summary_success;
                break;
            case FAILURE:
                summary = R.string.barcodekbd_preferences_nfc_vibrate_summary_failure;
                break;
            }

            if (summary != 0) {
                preference.setSummary(summary);
            } else {
                preference.setSummary("---");
            }
        } else
            super.onPreferenceChange(preference, newValue);

        return true;

    }

    public boolean onPreferenceClick(Preference preference) {
        // The data modifier entry returns at once without reaching the superclass; the other
        // entries open their editor and still fall through to super.onPreferenceClick.
        if (preference == this.dataModifierPreference) {
            startActivity(new Intent(this, DataModifierListEditor.class));
            return true;
        }

        if (preference == this.keyReplacementPreference) {
            startActivity(new Intent(this, KeyReplacementPreferencesActivity.class));
        } else if (preference == this.textShortcutPreference) {
            startActivity(new Intent(this, TextShortcutListActivity.class));
        } else if (preference == this.nfcVSettingsPreference) {
            startActivity(new Intent(this, NfcVSettingsPreferences.class));
        } else if (preference == this.nfcOtherSettingsPreference) {
            startActivity(new Intent(this, NfcOtherSettingsPreferences.class));
        } else if (preference == this.externalActionPreference) {
            startActivity(new Intent(this, ExternalActionActivity.class));
        }

        return super.onPreferenceClick(preference);
    }

    /**
     * Update the summary of {@link #externalActionPreference}.
     */
    void updateExternalActionSummary() {
        // update the summary of the external action
        if (this.keyboardConfiguration.isExternalActionEnabled()) {
            // Check if the AppList is loaded
            if (this.keyboardConfiguration.isExternalActionComponentListLoaded()) {
                // Three outcomes: external action disabled shows the no-action summary, an
                // unloaded app list shows the loading text, and a loaded list shows the selected
                // app's name or "<INVALID>" when nothing is selected.
                ActivityComponentInfo info = this.keyboardConfiguration.getExternalActionComponentSelected();

                // get the label of the app, if select otherwise ..
                String label = info == null ? "<INVALID>" : info.getName();

                this.externalActionPreference.setSummary(getString(
                        R.string.keyboard_preferences_external_action_summary, label));
            } else {
                this.externalActionPreference.setSummary(R.string.keyboard_preferences_external_action_summary_loading);
            }
        } else {
            this.externalActionPreference.setSummary(R.string.keyboard_preferences_external_action_summary_no_action);
        }
    }

    /**
     * Called by ScanSettings when a scanner preference changes. It forwards to the shared
     * handler so summaries stay in sync.
     */
    @Override
    public void onPreferenceChanged(Preference preference, Object newValue) {
        this.onPreferenceChange(preference, newValue);
    }

}
