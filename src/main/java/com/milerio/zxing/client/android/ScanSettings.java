/*
 * Stores the barcode-scanner settings in a DefaultedPreferenceStore, with defaults taken from
 * resources, and copies a subset into the separate keys the ZXing capture code reads, such as
 * "preferences_play_beep" and the inverted "preferences_disable_*" flags. It also drives an
 * Android PreferenceScreen: setupScreen finds each preference by key, registers this object as its
 * change listener, seeds checked states and summaries, and ties most of them to the camera-scanner
 * preference. onPreferenceChange then saves the new value, refreshes the copied keys, updates
 * summaries and enabled states, and forwards the change to an optional PreferenceChangeHandler.
 * Instances come from getInstance, fromContext or fromStore, and each of these sets scannerManager
 * right after construction. updateAllPreferences rewrites every copied key at once from the stored
 * values.
 */
package com.milerio.zxing.client.android;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.camera.FrontLightMode;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.android.support.FileUtils;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import com.milerio.zxing.client.android.prefs.ScannerPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * Zxing scanner related preferences and values.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ScanSettings implements Preference.OnPreferenceChangeListener {

    // Shared by all instances; logs failed scanner lookups and the warn2 trace of each copied flag
    // after it is written.
    protected static Logger log = LoggerRegistry.getLogger("ACME ZxingPreferences");

    // Created on the first getInstance call and reused after that; the context passed to later
    // calls is ignored.
    private static ScanSettings instance;

    // Application context, or null, used for string lookups in summaries and for scanner settings
    // intents.
    private Context context;
    // The preferences below are found on the screen by setupScreen; each stays null when the
    // screen lacks its key, so every use checks for null first.
    private Preference cameraScannerPref;
    private Preference autoFocusPref;
    private Preference autoFocusModePref;
    private Preference autoFocusDelayPref;
    private Preference typesPref;
    private Preference extraTypesPref;
    private Preference flashPref;
    private Preference flashLegacyPref;
    private Preference silentScanPref;
    private Preference invertScanPref;
    private Preference sceneModePref;
    private Preference meteringPref;
    private Preference exposurePref;
    private Preference continuousFocusPref;
    private Preference removeSymbologyIdPref;
    private Preference scannerInfoPref;
    // Backing store; every getter reads through it, using a resource value as the default when
    // nothing is stored.
    private DefaultedPreferenceStore store;

    // Maps scanner keys to ScannerChoice objects and fills the scanner list; the factory methods
    // assign it right after construction, so code calling the constructor directly must set it
    // before createScanner, getScanner, setupScreen or a scanner change runs.
    private ScannerChoiceManager scannerManager;
    // External switch; the scanner list is enabled only when this flag and hasCamera are both
    // true.
    private boolean enabled;
    // False until setupScreen checks for a camera.
    private boolean hasCamera;
    // True only while setupScreen runs, so the onPreferenceChange call it makes for the scanner
    // list does not open the "scanner unavailable" dialog.
    private boolean scannerDialogShown = false;
    // Optional handler told about every change that onPreferenceChange accepts.
    private PreferenceChangeHandler listener;

    // Construction
    // ---------------------------------------------------------------------

    protected ScanSettings(Context context, DefaultedPreferenceStore store) {
        super();
        this.store = store;
        // Keeps the application context rather than the one passed in, so an instance held in the
        // static field does not keep an activity alive; a null context stays null.
        this.context = (context != null) ? context.getApplicationContext() : null;
        this.listener = null;
        // The scanner starts enabled; hasCamera stays false until setupScreen runs.
        this.enabled = true;
        this.hasCamera = false;
    }

    public static ScanSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ScanSettings(context, new DefaultedPreferenceStore(context, true));
            // The manager gets the application context stored by the constructor, not the
            // argument.
            instance.scannerManager = ScannerChoiceManager.getInstance(instance.context);
        }
        return instance;
    }

    // Builds a new, unshared instance on every call; when use is true, the two capture activity
    // classes are registered with the scanner manager together with the context.
    public static ScanSettings fromContext(Context context, boolean use) {
        DefaultedPreferenceStore store = new DefaultedPreferenceStore(context, true);
        ScanSettings scanSettings = new ScanSettings(context, store);
        scanSettings.scannerManager = ScannerChoiceManager.getInstance(scanSettings.context);
        if (use) {
            scanSettings.scannerManager.register(
                    scanSettings.context, 
                    CaptureActivity.class, 
                    CapturePortraitActivity.class);
        }
        return scanSettings;
    }

    // Like fromContext, but reuses the given store and takes the context from it; b plays the same
    // role as use.
    public static ScanSettings fromStore(DefaultedPreferenceStore store, boolean b) {
        ScanSettings scanSettings = new ScanSettings(store.getContext(), store);
        scanSettings.scannerManager = ScannerChoiceManager.getInstance(scanSettings.context);
        if (b) {
            scanSettings.scannerManager.register(
                    scanSettings.context,
                    CaptureActivity.class, 
                    CapturePortraitActivity.class);
        }
        return scanSettings;
    }

    // Preferences Getter
    // ---------------------------------------------------------------------

    public boolean isAutoFocus() {
        // Unlike the other getters, the default here is a literal true rather than a resource
        // value.
        return this.store.getBooleanOrDefault(//
                ScannerPreferences.AUTO_FOCUS_ENABLED,//
                Boolean.valueOf(true));
    }

    public long getAutoFocusDelay() {
        return this.store.getLongDefault(//
                ScannerPreferences.AUTO_FOCUS_DELAY,//
                R.integer.ZXING_AUTO_FOCUS_DELAY);
    }

    public ScannerMode getAutoFocusMode() {
        // Reads the stored mode name, using a resource string as the default, and parses it into a
        // ScannerMode, with Normal passed as the fallback.
        return (ScannerMode) NetUtils.parseEnumOrDefault(
                ScannerMode.class, //
                this.store.getStringDefault(ScannerPreferences.AUTO_FOCUS_MODE,//
                        R.string.ZXING_AUTO_FOCUS_MODE),//
                ScannerMode.Normal);
    }

    public boolean isBatchEnabled() {
        return this.store.getBooleanDefault(ScannerPreferences.BATCH_ENABLED,//
                R.bool.ZXING_BATCH_ENABLED);
    }

    public long getBatchPause() {
        return this.store.getLongDefault(ScannerPreferences.BATCH_PAUSE,//
                R.integer.ZXING_BATCH_PAUSE);
    }

    public boolean isBarcodeSceneMode() {
        return this.store.getBooleanDefault(ScannerPreferences.BARCODE_SCENE_MODE,//
                R.bool.ZXING_BARCODE_SCENE_MODE);
    }

    public boolean isContinuousFocus() {
        return this.store.getBooleanDefault(ScannerPreferences.CONTINUOUS_FOCUS,//
                R.bool.ZXING_CONTINUOUS_FOCUS);
    }

    public boolean isInvertScan() {
        return this.store.getBooleanDefault(ScannerPreferences.INVERT_SCAN,//
                R.bool.ZXING_INVERT_SCAN);
    }

    public boolean isExposure() {
        return this.store.getBooleanDefault(ScannerPreferences.EXPOSURE,//
                R.bool.ZXING_EXPOSURE);
    }

    public boolean isFlashEnabled() {
        return this.store.getBooleanDefault(ScannerPreferences.FLASH_ENABLED,//
                R.bool.ZXING_FLASH_ENABLED);
    }

    public boolean isFlashLegacyMode() {
        return this.store.getBooleanDefault(ScannerPreferences.FLASH_LEGACY_MODE,//
                R.bool.ZXING_FLASH_LEGACY_MODE);
    }

    public boolean isMetering() {
        return this.store.getBooleanDefault(ScannerPreferences.METERING,//
                R.bool.ZXING_METERING);
    }

    public boolean isRemoveSymbologyId() {
        return this.store.getBooleanDefault(ScannerPreferences.REMOVE_SYMBOLOGY_ID,//
                R.bool.ZXING_REMOVE_SYMBOLOGY_ID);
    }

    public boolean isSilentScan() {
        return this.store.getBooleanDefault(ScannerPreferences.SILENT_SCAN,//
                R.bool.ZXING_SILENT_SCAN);
    }

    public String getCharset() {
        // A missing value and the stored word "DEFAULT" both give null, meaning no explicit
        // charset; for example, "DEFAULT" gives null and "UTF-8" is returned unchanged.
        String charset = store.getString(ScannerPreferences.DEFAULT_CHARSET, (String) null);
        return charset == null || charset.equals("DEFAULT") ? null : charset;
    }

    public ScannerChoice getScanner() {
        // The stored key goes through createScanner, so a missing or unknown key gives the
        // manager's default choice.
        String name = this.store.getStringDefault(ScannerPreferences.CAMERA_SCANNER,//
                R.string.ZXING_CAMERA_SCANNER);
        return createScanner(name);
    }

    // --------------------------------------------------------------------

    public Collection getEnabledTypes() {
        // Joins the 1D and 2D selections into one list; a name present in both sets appears twice.
        List<String> typeNames = new ArrayList<String>();
        typeNames.addAll(this.store.getStringSet(ScannerPreferences.BARCODE_1D_LIST, new HashSet<String>()));
        typeNames.addAll(this.store.getStringSet(ScannerPreferences.BARCODE_2D_LIST, new HashSet<String>()));

        List<BarcodeFormat> scannerTypes = new ArrayList<BarcodeFormat>();
        // An empty selection means no filter: for example, two empty sets give every BarcodeFormat
        // value, while {"QR_CODE"} and {} give [QR_CODE].
        if (typeNames.size() == 0) {
            // nothing selected => all types
            scannerTypes = new ArrayList<BarcodeFormat>(Arrays.asList(BarcodeFormat.values()));
        } else {
            for (int i = 0; i < typeNames.size(); i++) {
                // Each stored name must match a BarcodeFormat constant exactly, because valueOf
                // throws IllegalArgumentException for any other name.
                scannerTypes.add(BarcodeFormat.valueOf(typeNames.get(i)));
            }
        }

        return scannerTypes;
    }

    // Preferences Setter
    // ---------------------------------------------------------------------

    public boolean setFlashEnabled(boolean b) {
        boolean rs = store.putBooleanObject(
                ScannerPreferences.FLASH_ENABLED,//
                b);
        // The front-light key is rewritten only when the store reports a successful write.
        if (rs) {
            updateFrontLightMode();
        }
        return rs;
    }

    public boolean saveScanner(Object value) {
        // The save methods write the raw value under the key; unlike setFlashEnabled, they update
        // no copied key and no UI.
        return this.store.putObjectAsString(ScannerPreferences.CAMERA_SCANNER, value);
    }

    public boolean saveBatchEnabled(Object value) {
        return this.store.putBooleanObject(ScannerPreferences.BATCH_ENABLED, value);
    }

    public boolean saveBatchPause(Object value) {
        return this.store.putLongObject(ScannerPreferences.BATCH_PAUSE, value);
    }

    public boolean saveCharset(Object value) {
        return this.store.putObjectAsString(ScannerPreferences.DEFAULT_CHARSET, value);
    }

    // ---------------------------------------------------------------------

    public void setScannerEnabled(boolean b) {
        this.enabled = b;
        // Can be called before setupScreen; the flag is then only stored, and setupScreen applies
        // it when it enables the scanner list.
        if (this.cameraScannerPref != null) {
            this.cameraScannerPref.setEnabled(this.hasCamera && this.enabled);
        }
    }

    public ScannerChoice createScanner(String id) {
        ScannerChoice scanner = null;
        // A null id, a failed lookup (which is logged) or a missing key all end in the manager's
        // default choice.
        if (id != null) {
            try {
                scanner = scannerManager.findByKey(id);
            } catch (Throwable t) {
                log.error("Error while creating barcode scanner from %s", t, id);
            }
        }

        return (scanner != null) ? scanner : scannerManager.getDefaultChoice();
    }

    private void updateInvertScan() {
        // Copies the invert flag into the key the capture code reads, then logs the value read
        // back from the store.
        store.putBoolean2(
                "preferences_invert_scan",//
                isInvertScan());
        log.warn2(
                "***** updateInvertScan_ToZxing: %s -> %s",
                "preferences_invert_scan",
                store.getBoolean("preferences_invert_scan", false));
    }

    private void updatePlayBeep() {
        // The beep key is the inverse of silent scan: silent true gives play_beep false.
        store.putBoolean2(
                "preferences_play_beep",//
                !isSilentScan());
    }

    private void updateBarcodeSceneMode() {
        // Stored as a "disable" flag, so the value is inverted: scene mode on gives disable false.
        // The log reads it back with true as the default.
        store.putBoolean2(
                "preferences_disable_barcode_scene_mode",//
                !isBarcodeSceneMode());
        log.warn2("***** updateBarcodeSceneMode_ToZxing: %s -> %s",
                "preferences_disable_barcode_scene_mode",
                store.getBoolean("preferences_disable_barcode_scene_mode", true));
    }

    private void updateMetering() {
        // Same inversion as the scene mode: metering on gives disable_metering false.
        this.store.putBoolean2(
                "preferences_disable_metering",//
                !isMetering());
        log.warn2("***** updateMetering_ToZxing: %s -> %s",
                "preferences_disable_metering",
                this.store.getBoolean("preferences_disable_metering", true));
    }

    private void updateExposure() {
        // Same inversion: exposure on gives disable_exposure false.
        this.store.putBoolean2(
                "preferences_disable_exposure",//
                !isExposure());
        log.warn2("***** updateExposure_ToZxing: %s -> %s",
                "preferences_disable_exposure",
                this.store.getBoolean("preferences_disable_exposure", true));
    }

    private void updateContinuousFocus() {
        // Same inversion: continuous focus on gives disable_continuous_focus false.
        this.store.putBoolean2(
                "preferences_disable_continuous_focus",//
                !isContinuousFocus());
        log.warn2("***** updateContinuousFocus_ToZxing: %s -> %s",
                "preferences_disable_continuous_focus",
                this.store.getBoolean("preferences_disable_continuous_focus", true));
    }

    private void updateFrontLightMode() {
        // Writes the name of FrontLightMode.ON or OFF, chosen by the stored flash flag.
        this.store.putObjectAsString("preferences_front_light_mode",//
                (isFlashEnabled() ? //
                        FrontLightMode.ON : FrontLightMode.OFF).toString());
    }

    private void updateAutoFocus() {
        // Copied as a Boolean object through putBooleanObject, not through putBoolean2 like the
        // other flags.
        this.store.putBooleanObject(
                "preferences_auto_focus",//
                Boolean.valueOf(isAutoFocus()));
    }

    public void refresh() {
        // Applies the UI state derived from stored values to the bound preferences; each step
        // skips preferences missing from the screen.
        updateAutoFocusSummary(getAutoFocusMode());
        if (flashLegacyPref != null) {
            flashLegacyPref.setEnabled(isFlashEnabled());
        }
        updateAutoFocusDelayEnabled(isAutoFocus(), isContinuousFocus());
    }

    public void updateAllPreferences() {
        // Writes all eight copied keys from the current stored settings, for example after the
        // settings were changed somewhere other than this screen.
        updateFrontLightMode();
        updatePlayBeep();
        updateInvertScan();
        updateBarcodeSceneMode();
        updateMetering();
        updateExposure();
        updateAutoFocus();
        updateContinuousFocus();
    }

    // Change Handler
    // ---------------------------------------------------------------------

    public void setListener(PreferenceChangeHandler listener) {
        this.listener = listener;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == null) {
            return false;
        }

        Context context = preference.getContext();
        String key = preference.getKey();

        if (key.equals(ScannerPreferences.AUTO_FOCUS_ENABLED)) {
            boolean autoFocus = (Boolean) newValue;
            if (this.store.putBooleanObject(ScannerPreferences.AUTO_FOCUS_ENABLED,//
                    autoFocus)) {
                updateAutoFocus();
            }
            // The delay preference follows the new auto-focus value together with the stored
            // continuous-focus flag.
            updateAutoFocusDelayEnabled(autoFocus, isContinuousFocus());
        }

        else if (key.equals(ScannerPreferences.AUTO_FOCUS_MODE)) {
            if (this.autoFocusModePref != null) {
                // Only the summary changes here; saving the mode is left to the preference itself.
                updateAutoFocusSummary(
                        (ScannerMode) NetUtils.parseEnumOrDefault(
                                ScannerMode.class,//
                                (String) newValue,//
                                ScannerMode.Normal));
            }
        }

        else if (key.equals(ScannerPreferences.AUTO_FOCUS_DELAY)) {
            if (this.autoFocusDelayPref != null) {
                try {
                    // Text entry gives a String: "" is shown as "0" and "1500" is shown as is. A
                    // non-String value such as the Long from setupScreen makes the cast throw, and
                    // the catch formats the raw value instead.
                    if (((String) newValue).length() == 0) {
                        autoFocusDelayPref.setSummary(context.getString(
                                R.string.zxing_preferences_auto_focus_delay_summary,//
                                "0"));
                    } else {
                        autoFocusDelayPref.setSummary(context.getString(
                                R.string.zxing_preferences_auto_focus_delay_summary,//
                                newValue));
                    }
                } catch (ClassCastException ex) {
                    autoFocusDelayPref.setSummary(context.getString(
                            R.string.zxing_preferences_auto_focus_delay_summary,//
                            newValue));
                }
            }
        }

        else if (key.equals(ScannerPreferences.BATCH_PAUSE)) {
            try {
                // When formatting throws ClassCastException, the summary falls back to the literal
                // "1000".
                preference.setSummary(context.getString(
                        R.string.zxing_preferences_batch_pause_summary,//
                        newValue));
            } catch (ClassCastException ex) {
                preference.setSummary(context.getString(
                        R.string.zxing_preferences_batch_pause_summary,//
                        "1000"));
            }
        }

        else if (key.equals(ScannerPreferences.FLASH_ENABLED)) {
            boolean flashEnabled = (Boolean) newValue;
            // setFlashEnabled saves the flag and rewrites the front-light key; the legacy flash
            // option is then usable only while flash is on.
            setFlashEnabled(flashEnabled);
            if (flashLegacyPref != null) {
                flashLegacyPref.setEnabled(flashEnabled);
            }
        }

        else if (key.equals(ScannerPreferences.SILENT_SCAN)) {
            boolean silentScan = (Boolean) newValue;
            if (this.store.putBooleanObject(ScannerPreferences.SILENT_SCAN,//
                    silentScan)) {
                updatePlayBeep();
            }
        }

        else if (key.equals(ScannerPreferences.INVERT_SCAN)) {
            boolean invertScan = (Boolean) newValue;
            if (this.store.putBooleanObject(ScannerPreferences.INVERT_SCAN,//
                    invertScan)) {
                updateInvertScan();
            }
        }

        else if (key.equals(ScannerPreferences.BARCODE_SCENE_MODE)) {
            boolean b = (Boolean) newValue;
            if (this.store.putBooleanObject(ScannerPreferences.BARCODE_SCENE_MODE,//
                    b)) {
                updateBarcodeSceneMode();
            }
        }

        else if (key.equals(ScannerPreferences.METERING)) {
            boolean b = (Boolean) newValue;
            if (this.store.putBooleanObject(ScannerPreferences.METERING,//
                    b)) {
                updateMetering();
            }
        }

        else if (key.equals(ScannerPreferences.EXPOSURE)) {
            boolean b = (Boolean) newValue;
            if (this.store.putBooleanObject(ScannerPreferences.EXPOSURE,//
                    b)) {
                updateExposure();
            }
        }

        else if (key.equals(ScannerPreferences.CONTINUOUS_FOCUS)) {
            boolean b = (Boolean) newValue;
            if (this.store.putBooleanObject(ScannerPreferences.CONTINUOUS_FOCUS,//
                    b)) {
                updateContinuousFocus();
            }
            updateAutoFocusDelayEnabled(isAutoFocus(), b);
        }

        else if (key.equals(ScannerPreferences.REMOVE_SYMBOLOGY_ID)) {
            boolean b = (Boolean) newValue;
            // Saved without any copied key, since nothing in the capture keys corresponds to it.
            this.store.putBooleanObject(ScannerPreferences.REMOVE_SYMBOLOGY_ID,//
                    b);
        }

        else if (key.equals(ScannerPreferences.CAMERA_SCANNER)) {
            // A key the manager does not know rejects the change before any UI is touched.
            ScannerChoice scanner = scannerManager.findByKey(newValue.toString());
            if (scanner == null) {
                return false;
            }

            // An unavailable scanner turns off every scanner-specific option below, and the dialog
            // explains why; the dialog is skipped while setupScreen is running.
            boolean disable = !scanner.isAvailable();

            if (!scannerDialogShown && disable) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.zxing_preferences_external_scanner_selected_dialog_title);
                builder.setMessage(R.string.zxing_preferences_external_scanner_selected_dialog_message);
                builder.setPositiveButton(R.string.zxing_preferences_external_scanner_selected_dialog_ok, null);
                builder.show();
            }

            if (autoFocusPref != null) {
                autoFocusPref.setEnabled(!disable);
            }
            if (autoFocusModePref != null) {
                autoFocusModePref.setEnabled(!disable);
            }
            if (typesPref != null) {
                typesPref.setEnabled(!disable);
            }
            if (extraTypesPref != null) {
                extraTypesPref.setEnabled(!disable);
            }
            if (flashPref != null) {
                flashPref.setEnabled(!disable);
            }
            if (flashLegacyPref != null) {
                flashLegacyPref.setEnabled(!disable);
            }
            if (silentScanPref != null) {
                silentScanPref.setEnabled(!disable);
            }
            if (invertScanPref != null) {
                invertScanPref.setEnabled(!disable);
            }
            if (sceneModePref != null) {
                sceneModePref.setEnabled(!disable);
            }
            if (meteringPref != null) {
                meteringPref.setEnabled(!disable);
            }
            if (exposurePref != null) {
                exposurePref.setEnabled(!disable);
            }
            if (continuousFocusPref != null) {
                continuousFocusPref.setEnabled(!disable);
            }
            if (removeSymbologyIdPref != null) {
                removeSymbologyIdPref.setEnabled(!disable);
            }

            // Shows the chosen scanner's name; the info entry is enabled only if that scanner has
            // a settings intent, with no camera check here.
            preference.setSummary(context.getString(
                    R.string.zxing_preferences_camera_scanner_summary,//
                    scanner.getName()));
            setEnabledIfScanner(scannerInfoPref, scanner, false);
        }

        // Runs for every accepted change, including the calls setupScreen makes itself.
        if (listener != null) {
            listener.onPreferenceChanged(preference, newValue);
        }
        return true;
    }

    // Preference Screen
    // ---------------------------------------------------------------------
    
    @SuppressWarnings("deprecation")
    public void setupScreen(PreferenceScreen prefScreen) {
        
        Context context = prefScreen.getContext();
        
        // Blocks the unavailable-scanner dialog during the onPreferenceChange calls made below; it
        // is reset at the end of this method.
        scannerDialogShown = true;

        // Dependencies on the scanner list are declared only when that key is on this screen.
        boolean hasScanner = (prefScreen.findPreference(ScannerPreferences.CAMERA_SCANNER) != null);

        hasCamera = FileUtils.isCameraAvailable(context);

        // Checkbox states are seeded from the store, so resource defaults show even when nothing
        // has been saved yet.
        autoFocusPref = findAndBind(prefScreen, ScannerPreferences.AUTO_FOCUS_ENABLED);
        if (autoFocusPref != null) {
            if (hasScanner) {
                autoFocusPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) autoFocusPref).setChecked(isAutoFocus());
        }

        autoFocusModePref = findAndBind(prefScreen, ScannerPreferences.AUTO_FOCUS_MODE);
        if (autoFocusModePref != null) {
            if (hasScanner) {
                autoFocusModePref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
        }

        Preference delayPref = findAndBind(prefScreen, ScannerPreferences.AUTO_FOCUS_DELAY);
        if (delayPref != null) {
            if (hasScanner) {
                delayPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            autoFocusDelayPref = delayPref;
            autoFocusDelayPref.setSummary(context.getString(
                    R.string.zxing_preferences_auto_focus_delay_summary,//
                    this.getAutoFocusDelay()));
        }

        // Looked up without findAndBind, so changes to it never reach onPreferenceChange.
        Preference batchEnabledPref = prefScreen.findPreference(ScannerPreferences.BATCH_ENABLED);
        if (batchEnabledPref != null) {
            if (hasScanner) {
                batchEnabledPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) batchEnabledPref).setChecked(isBatchEnabled());
        }

        Preference batchPausePref = findAndBind(prefScreen, ScannerPreferences.BATCH_PAUSE);
        if (batchPausePref != null) {
            // Depends on the batch switch regardless of whether the scanner list is present.
            batchPausePref.setDependency(ScannerPreferences.BATCH_ENABLED);
            long pause = getBatchPause();
            ((EditTextPreference) batchPausePref).setText(String.valueOf(pause));
            // Passes the stored pause as a Long so the summary shows it; this also notifies the
            // listener.
            onPreferenceChange(batchPausePref, pause);
        }

        typesPref = findAndBind(prefScreen, ScannerPreferences.BARCODE_1D_LIST);
        if (typesPref != null) {
            if (hasScanner) {
                typesPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
        }

        extraTypesPref = findAndBind(prefScreen, ScannerPreferences.BARCODE_2D_LIST);
        if (extraTypesPref != null) {
            if (hasScanner) {
                extraTypesPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
        }

        flashPref = findAndBind(prefScreen, ScannerPreferences.FLASH_ENABLED);
        if (flashPref != null) {
            if (hasScanner) {
                flashPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) flashPref).setChecked(isFlashEnabled());
        }

        flashLegacyPref = findAndBind(prefScreen, ScannerPreferences.FLASH_LEGACY_MODE);
        if (flashLegacyPref != null) {
            if (hasScanner) {
                flashLegacyPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) flashLegacyPref).setChecked(isFlashLegacyMode());
        }

        silentScanPref = findAndBind(prefScreen, ScannerPreferences.SILENT_SCAN);
        if (silentScanPref != null) {
            if (hasScanner) {
                silentScanPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) silentScanPref).setChecked(isSilentScan());
        }

        invertScanPref = findAndBind(prefScreen, ScannerPreferences.INVERT_SCAN);
        if (invertScanPref != null) {
            if (hasScanner) {
                invertScanPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) invertScanPref).setChecked(isInvertScan());
        }

        sceneModePref = findAndBind(prefScreen, ScannerPreferences.BARCODE_SCENE_MODE);
        if (sceneModePref != null) {
            if (hasScanner) {
                sceneModePref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) sceneModePref).setChecked(isBarcodeSceneMode());
        }

        meteringPref = findAndBind(prefScreen, ScannerPreferences.METERING);
        if (meteringPref != null) {
            if (hasScanner) {
                meteringPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) meteringPref).setChecked(isMetering());
        }

        exposurePref = findAndBind(prefScreen, ScannerPreferences.EXPOSURE);
        if (exposurePref != null) {
            if (hasScanner) {
                exposurePref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) exposurePref).setChecked(isExposure());
        }

        continuousFocusPref = findAndBind(prefScreen, ScannerPreferences.CONTINUOUS_FOCUS);
        if (continuousFocusPref != null) {
            if (hasScanner) {
                continuousFocusPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) continuousFocusPref).setChecked(isContinuousFocus());
        }

        Preference charsetPref = findAndBind(prefScreen, ScannerPreferences.DEFAULT_CHARSET);
        if (charsetPref != null) {
            String[] charsetValues = context.getResources()//
                    .getStringArray(R.array.zxing_preferences_charset_entryValues);
            String charset = this.getCharset();
            int index = 0;
            // Looks for the stored charset among the entry values; clearing charset after a match
            // ends the loop. For example, a match at position 3 selects index 3, and a null or
            // unknown charset selects index 0.
            for (int i = 0; charset != null && i < charsetValues.length; i++) {
                if (charsetValues[i].equals(charset)) {
                    charset = null;
                    index = i;
                }
            }
            ((ListPreference) charsetPref).setValueIndex(index);
            if (hasScanner) {
                charsetPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
        }

        removeSymbologyIdPref = findAndBind(prefScreen, ScannerPreferences.REMOVE_SYMBOLOGY_ID);
        if (removeSymbologyIdPref != null) {
            if (hasScanner) {
                removeSymbologyIdPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            }
            ((CheckBoxPreference) removeSymbologyIdPref).setChecked(isRemoveSymbologyId());
        }

        ScannerChoice scanner = null;

        Preference scannerPref = findAndBind(prefScreen, ScannerPreferences.CAMERA_SCANNER);
        if (scannerPref != null) {
            ListPreference cameraList = (ListPreference) scannerPref;
            // Fills the list entries before a value is selected, since setValue picks one of those
            // entries.
            this.scannerManager.populatePreference(cameraList);
            scanner = this.getScanner();
            String scannerKey = null;
            if (scanner != null) {
                scannerKey = scanner.getKey();
            }
            cameraList.setValue(scannerKey);
            // Applies the enable and disable rules and the dialog logic for the current scanner,
            // as if the user had chosen it.
            onPreferenceChange(scannerPref, scannerKey);
            scannerPref.setEnabled(this.hasCamera && this.enabled);
            // This summary replaces the one that includes the scanner name, which was set just
            // above.
            if (!this.hasCamera) {
                scannerPref.setSummary(//
                        R.string.zxing_preferences_camera_scanner_summary_no_scanner);
            } else {
                scannerPref.setSummary(//
                        R.string.zxing_preferences_camera_scanner_summary);
            }
            cameraScannerPref = scannerPref;
        }

        // Looked up without findAndBind; the click handler gets this object and the screen
        // context.
        Preference scannerInfoPref = prefScreen.findPreference(ScannerPreferences.CAMERA_SCANNER_ADVANCED);
        if (scannerInfoPref != null) {
            scannerInfoPref.setOnPreferenceClickListener(//
                    new ScannerPreferenceClickListener(this, context));
            scannerInfoPref.setDependency(ScannerPreferences.CAMERA_SCANNER);
            // Here the info entry also needs a camera that is available right now, unlike the
            // later updates from onPreferenceChange.
            setEnabledIfScanner(scannerInfoPref, scanner, true);
            this.scannerInfoPref = scannerInfoPref;
        }

        // From here on, choosing an unavailable scanner shows the dialog.
        scannerDialogShown = false;
    }

    private void setEnabledIfScanner(Preference preference, ScannerChoice scanner, boolean needsLiveCamera) {
        if (preference != null) {
            // Enabled only when a scanner exists, that scanner returns a settings intent, and, if
            // needsLiveCamera is set, a camera is currently available.
            preference.setEnabled(//
                    scanner != null && scanner.getSettingsIntent(context) != null
                            && (!needsLiveCamera || FileUtils.isCameraAvailable(preference.getContext())));
        }
    }

    private Preference findAndBind(PreferenceScreen prefScreen, String key) {
        // Registers this object as the change listener for each preference found; a missing key
        // returns null and binds nothing.
        Preference preference = prefScreen.findPreference(key);
        if (preference != null) {
            preference.setOnPreferenceChangeListener(this);
        }
        return preference;
    }

    // ---------------------------------------------------------------------

    private void updateAutoFocusSummary(ScannerMode mode) {
        if (autoFocusModePref != null) {
            String summary;
            // 0 = normal, 1 = legacy, 2 = compatible
            switch (mode.ordinal()) {
            case 0:
                summary = context.getString(//
                        R.string.zxing_preferences_autofocus_mode_summary_normal);
                break;

            case 1:
                summary = context.getString(//
                        R.string.zxing_preferences_autofocus_mode_summary_legacy);
                break;

            case 2:
                summary = context.getString(//
                        R.string.zxing_preferences_autofocus_mode_summary_compatible);
                break;

            default:
                summary = "---";
            }
            autoFocusModePref.setSummary(summary);
        }
    }

    private void updateAutoFocusDelayEnabled(boolean autoFocus, boolean continuousFocus) {
        if (autoFocusDelayPref != null) {
            // The delay only matters when focus is triggered: auto-focus on with continuous focus
            // off enables it, and any other combination disables it.
            autoFocusDelayPref.setEnabled(autoFocus && !continuousFocus);
        }
    }

    public static boolean isLightOn(FrontLightMode flashMode) {
        // Only ON counts as lit; a null mode throws NullPointerException at the switch.
        switch (flashMode) {
        case ON:
            return true;

        case OFF:
        default:
            return false;
        }
    }

}
