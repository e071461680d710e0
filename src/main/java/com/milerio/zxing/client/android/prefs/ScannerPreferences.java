/*
 * Declares the scanner's preference keys and registers them with a preference filter base under
 * the "ZXING" group at schema version 4. createDefault builds an instance, adds each key with its
 * data type and registers an XML preference resource, logging rather than throwing on failure. The
 * two migrateLegacyFields overloads turn a pre-version-4 boolean compatibility flag into an
 * AUTO_FOCUS_MODE value, one for the internal store and one for properties read from a file. After
 * a file import, the shared ScanSettings instance is told to update all preferences.
 */
package com.milerio.zxing.client.android.prefs;

import android.content.Context;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.android.preference.DataType;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.PreferencesFilterBase;
import com.milerio.zxing.client.android.ScanSettings;
import com.milerio.zxing.client.android.ScannerMode;
import io.info.StringFormatter;

import java.util.Properties;

public class ScannerPreferences extends PreferencesFilterBase {
    /**
     * Each key is built by passing the "ZXING_" prefix and the name to StringFormatter.concat.
     */
    public static final String AUTO_FOCUS_DELAY = buildFieldName("AUTO_FOCUS_DELAY");
    public static final String AUTO_FOCUS_ENABLED = buildFieldName("AUTO_FOCUS_ENABLED");
    public static final String AUTO_FOCUS_MODE = buildFieldName("AUTO_FOCUS_MODE");
    public static final String BARCODE_1D_LIST = buildFieldName("BARCODE_1D_LIST");
    public static final String BARCODE_2D_LIST = buildFieldName("BARCODE_2D_LIST");
    public static final String BARCODE_SCENE_MODE = buildFieldName("BARCODE_SCENE_MODE");
    public static final String BATCH_ENABLED = buildFieldName("BATCH_ENABLED");
    public static final String BATCH_PAUSE = buildFieldName("BATCH_PAUSE");
    public static final String CAMERA_SCANNER = buildFieldName("CAMERA_SCANNER");
    public static final String CAMERA_SCANNER_ADVANCED = buildFieldName("CAMERA_SCANNER_ADVANCED");
    public static final String CONTINUOUS_FOCUS = buildFieldName("CONTINUOUS_FOCUS");
    public static final String DEFAULT_CHARSET = buildFieldName("DEFAULT_CHARSET");
    public static final String EXPOSURE = buildFieldName("EXPOSURE");
    public static final String FLASH_ENABLED = buildFieldName("FLASH_ENABLED");
    public static final String FLASH_LEGACY_MODE = buildFieldName("FLASH_LEGACY_MODE");
    public static final String INVERT_SCAN = buildFieldName("INVERT_SCAN");
    public static final String METERING = buildFieldName("METERING");
    public static final String REMOVE_SYMBOLOGY_ID = buildFieldName("REMOVE_SYMBOLOGY_ID");
    public static final String SILENT_SCAN = buildFieldName("SILENT_SCAN");
    /**
     * Private key passed to the base class together with the current version number.
     */
    private static final String VERSION = buildFieldName("VERSION");
    /**
     * Obtained once in the constructor and used only when a file import finishes.
     */
    private ScanSettings scanSettings;

    /**
     * Private, so instances come from createDefault, which also registers the fields.
     */
    private ScannerPreferences(Context context) {
        // The 4 is the current schema version; both migrateLegacyFields overloads test oldVersion
        // < 4, so the two values must move together.
        super("ZXING", VERSION, 4);
        this.scanSettings = ScanSettings.getInstance(context);
    }

    private static String buildFieldName(String pName) {
        return StringFormatter.concat("ZXING_", pName);
    }

    /**
     * Field types matter: DT_LONG for the two delay-style keys, DT_STRINGSET_API_V11 for the
     * barcode lists, DT_STRING for the scanner, charset and focus mode, and booleans for the rest.
     */
    public static ScannerPreferences createDefault(Context context) {
        ScannerPreferences result = new ScannerPreferences(context);
        try {
            result.addField(CAMERA_SCANNER, DataType.DT_STRING);
            result.addField(BARCODE_1D_LIST, DataType.DT_STRINGSET_API_V11);
            result.addField(BARCODE_2D_LIST, DataType.DT_STRINGSET_API_V11);
            result.addField(DEFAULT_CHARSET, DataType.DT_STRING);
            result.addField(REMOVE_SYMBOLOGY_ID, DataType.DT_BOOLEAN);
            result.addField(FLASH_ENABLED, DataType.DT_BOOLEAN);
            result.addField(FLASH_LEGACY_MODE, DataType.DT_BOOLEAN);
            result.addField(SILENT_SCAN, DataType.DT_BOOLEAN);
            result.addField(INVERT_SCAN, DataType.DT_BOOLEAN);
            result.addField(BARCODE_SCENE_MODE, DataType.DT_BOOLEAN);
            result.addField(METERING, DataType.DT_BOOLEAN);
            result.addField(EXPOSURE, DataType.DT_BOOLEAN);
            result.addField(AUTO_FOCUS_MODE, DataType.DT_STRING);
            result.addField(AUTO_FOCUS_ENABLED, DataType.DT_BOOLEAN);
            result.addField(AUTO_FOCUS_DELAY, DataType.DT_LONG);
            result.addField(CONTINUOUS_FOCUS, DataType.DT_BOOLEAN);
            result.addField(BATCH_ENABLED, DataType.DT_BOOLEAN);
            result.addField(BATCH_PAUSE, DataType.DT_LONG);
            result.registerResourceFile(R.xml.camera_scanner_internal_activity);
        } catch (PreferenceException ex) {
            // An exception skips every addField and registration call after the failing one, yet
            // the instance is still returned.
            PreferencesFilterBase.getLogger().error(ex.getMessage());
        }
        return result;
    }

    // Versions before 4 stored the focus mode as a boolean compatibility flag
    @Override
    protected void migrateLegacyFields(DefaultedPreferenceStore internalStore) {
        // Only stores written below version 4 are converted; newer stores are left untouched.
        int oldVersion = readPreferenceVersion(internalStore);
        if (oldVersion < 4) {
            if (internalStore.contains("ZXING_AUTO_FOCUS_COMPATIBILITY_MODE")) {
                // A stored true becomes the Compatibility mode; false, or a missing value
                // defaulting to false, becomes Legacy.
                if (internalStore.getBoolean("ZXING_AUTO_FOCUS_COMPATIBILITY_MODE", Boolean.valueOf(false))) {
                    internalStore.putObjectAsString(AUTO_FOCUS_MODE, (Object) ScannerMode.Compatibility.name());
                } else {
                    internalStore.putObjectAsString(AUTO_FOCUS_MODE, (Object) ScannerMode.Legacy.name());
                }
                // The new mode is written before the legacy key is removed.
                internalStore.remove2("ZXING_AUTO_FOCUS_COMPATIBILITY_MODE");
            }
        }
    }

    @Override
    public void onFinished_fromFileToInternal() {
        // Calls updateAllPreferences on the ScanSettings instance obtained in the constructor.
        this.scanSettings.updateAllPreferences();
    }

    @Override
    protected void migrateLegacyFields(Properties fileProperties) {
        // Same conversion as the store overload, but the flag is text here and is parsed with
        // NetUtils.parseBoolean, defaulting to false.
        int oldVersion = readPreferenceVersion(fileProperties);
        if (oldVersion < 4) {
            if (fileProperties.containsKey("ZXING_AUTO_FOCUS_COMPATIBILITY_MODE")) {
                if (NetUtils.parseBoolean(fileProperties.getProperty("ZXING_AUTO_FOCUS_COMPATIBILITY_MODE"), Boolean.valueOf(false))) {
                    fileProperties.setProperty(AUTO_FOCUS_MODE, ScannerMode.Compatibility.name());
                } else {
                    fileProperties.setProperty(AUTO_FOCUS_MODE, ScannerMode.Legacy.name());
                }
                // Removing the legacy key from the Properties keeps it out of what is imported
                // afterwards.
                fileProperties.remove("ZXING_AUTO_FOCUS_COMPATIBILITY_MODE");
            }
        }
    }
}
