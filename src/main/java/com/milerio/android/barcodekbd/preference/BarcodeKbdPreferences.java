/*
 * Declares the keys, types and defaults of the keyboard's settings and moves them between the
 * internal store and an exported property tree. create() registers each field and preference
 * resource on a new filter. The base class then calls the copy methods on export and import, and
 * the migrate methods to rename legacy keys. Data modifier rules are not plain fields: on export
 * each rule of the shared CameraConfiguration list becomes a child group named by ruleKey. On
 * import those groups replace the list, rule by rule, through a DataModifierParser bound to it.
 */
package com.milerio.android.barcodekbd.preference;

import com.milerio.android.barcodekbd.CameraConfiguration;
import com.milerio.android.barcodekbd.datamodifier.DataModifier;
import com.milerio.android.barcodekbd.datamodifier.DataModifierList;
import com.milerio.android.barcodekbd.datamodifier.DataModifierParser;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.support.PropertyGroup;
import com.milerio.android.preference.DataType;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.PreferencesFilterBase;
import com.milerio.android.preference.DefaultedPreferenceStore;

import java.util.Properties;

/**
 * 
 * Application preferences for Barcode-keyboard
 * 
 */
public class BarcodeKbdPreferences extends PreferencesFilterBase {

    /**
     * Shared configuration object; it is declared before modifiers because instance initializers
     * run in textual order and modifiers is read from it.
     */
    private CameraConfiguration app = CameraConfiguration.getInstance();


    /**
     * Static keys are set in textual order during class initialization, before create() can run,
     * so every key below is ready when create() registers it.
     */
    private final static String versionKey = buildFieldName("VERSION");

    /**
     * Prefixes a key through the inherited two-argument overload; every key of this filter is
     * built this way.
     */
    private static String buildFieldName(String key) {
        return buildFieldName("BARCODEKBD", key);
    }

    /**
     * Creates the preferences filter and registers its fields and resource files.
     * 
     * @return The configured preferences filter
     */
    @SuppressWarnings("hiding")
    public static BarcodeKbdPreferences create() {
        // The constructor is private, so this is the only way to get an instance.
        final BarcodeKbdPreferences f = new BarcodeKbdPreferences();
        // Fields given no third argument are registered without an explicit default value.
        try {
            f.addField(textShortcutsKey, DataType.DT_STRING);
            f.addField(permanentAutoscanKey, DataType.DT_BOOLEAN);
            f.addField(autoscanEnabledKey, DataType.DT_BOOLEAN);
            f.addField(textShortcutStandardIdKey, DataType.DT_INT);
            // The dialog flag defaults to "true"; of the other fields only the search key below
            // gets an explicit default.
            f.addField(showTextShortcutDialogKey, DataType.DT_BOOLEAN, "true");

            // ---- Keyboard settings ----
            f.addField(keySearchKey, DataType.DT_BOOLEAN, "false");
            // These three hardscanner keys, like the search key above, are also renamed from
            // legacy names by migrateLegacyFields.
            f.addField(hardscannerAutoStopKey, DataType.DT_INT);
            f.addField(hardscannerNameKey, DataType.DT_STRING);
            f.addField(hardscannerScansDelayKey, DataType.DT_INT);

            // ---- Data settings screen ----
            f.addField(scanDeviceKey, DataType.DT_STRING);
            f.addField(dataToClipboardKey, DataType.DT_BOOLEAN);

            // ---- NFC - V settings ----
            f.addField(nfcVEnabledKey, DataType.DT_BOOLEAN);
            f.addField(nfcVSendUidKey, DataType.DT_BOOLEAN);
            f.addField(nfcVReverseUidKey, DataType.DT_BOOLEAN);
            f.addField(nfcVReverseUserDataKey, DataType.DT_BOOLEAN);
            f.addField(nfcVGroupHexKey, DataType.DT_BOOLEAN);
            f.addField(nfcVMultiBlockReadKey, DataType.DT_BOOLEAN);
            f.addField(nfcVAddressFlagKey, DataType.DT_BOOLEAN);
            f.addField(nfcVOptionFlagKey, DataType.DT_BOOLEAN);
            f.addField(nfcVDataBlockStartKey, DataType.DT_INT);
            f.addField(nfcVDataBlockLengthKey, DataType.DT_INT);
            f.addField(nfcVConfirmNeededKey, DataType.DT_BOOLEAN);

            // ---- NFC - OTHER settings ----
            f.addField(nfcOtherEnabledKey, DataType.DT_BOOLEAN);
            f.addField(nfcOtherSendTagidKey, DataType.DT_BOOLEAN);
            f.addField(nfcOtherReverseTagidKey, DataType.DT_BOOLEAN);
            f.addField(nfcOtherGroupHexKey, DataType.DT_BOOLEAN);
            f.addField(nfcOtherConfirmNeededKey, DataType.DT_BOOLEAN);

            f.addField(nfcVibrateKey, DataType.DT_STRING);

            f.registerResourceFile(R.xml.keyboard_preferences);
            f.registerResourceFile(R.xml.nfc_v_settings_preferences);
            f.registerResourceFile(R.xml.nfc_other_settings_preferences);

        } catch (final PreferenceException e) {
            // A failed registration is only logged. The filter is still returned, holding the
            // fields added before the failure but none after it.
            getLogger().error(e.getMessage());
        }

        return f;
    }

    /**
     * Bound once at construction; ruleWriter writes imported rules into this list, which
     * copyCustomPropertiesToInternal clears first.
     */
    private DataModifierList modifiers = app.getModifier();
    private DataModifierParser ruleWriter = new DataModifierParser(modifiers);

    private BarcodeKbdPreferences() {
        // Passes the filter prefix, versionKey and 4 to the base class.
        super("BARCODEKBD", versionKey, 4);
    }

    /**
     * Name of each exported rule group; import skips child groups with any other name.
     */
    private final static String ruleKey = buildFieldName("RULE");

    /** @see PreferencesFilterBase#copyCustomPropertiesToFile(com.milerio.android.preference.DefaultedPreferenceStore, PropertyGroup)
     * */
    @Override
    public void copyCustomPropertiesToFile(DefaultedPreferenceStore externalStore, PropertyGroup rootValue) {
        // Re-reads the list from the shared configuration, then writes one PropertyGroup per rule
        // as a child of rootValue, in list order.
        modifiers = app.getModifier();
        for (int i = 0; i < modifiers.size(); i++) {
            final PropertyGroup ruleGroup = new PropertyGroup();
            final Properties ruleProperties = ruleGroup.getProperties();
            final DataModifier rule = modifiers.getItem(i);
            ruleGroup.setName(ruleKey);
            // Properties rejects null values, so the rule's name, package, command string and
            // prefix must not be null here. Each key is paired with a getter exactly as
            // copyCustomPropertiesToInternal pairs it with a setter, so both lists must change
            // together.
            ruleProperties.setProperty("RULE_NAME", rule.getName());
            ruleProperties.setProperty("RULE_APP", rule.getPackageName());
            ruleProperties.setProperty("RULE_RULE", rule.getCommand().toString());
            ruleProperties.setProperty("RULE_SENDDATA_KEY_BY_KEY", String.valueOf(rule.isEnabled()));
            ruleProperties.setProperty("RULE_ESCAPE_UNKNOWN_KEYSTROKES", String.valueOf(rule.isUserEditable()));
            ruleProperties.setProperty("RULE_DEFAULT_LAYOUT", String.valueOf(rule.getAlphabet()));
            ruleProperties.setProperty("RULE_DEFAULT_LAYOUT_SHIFTED", String.valueOf(rule.isTrimmed()));
            ruleProperties.setProperty("RULE_ENABLE_AUTOSCAN", String.valueOf(rule.getSendEnter()));
            // Booleans are written as "true" or "false". The hint mode is stored as its enum
            // ordinal, so reordering that enum changes the meaning of already exported files.
            ruleProperties.setProperty("RULE_AUTOSCAN_TYPE", String.valueOf(rule.getHintMode().ordinal()));
            ruleProperties.setProperty("RULE_AUTOSCAN_TEXT", rule.getPrefix());
            ruleProperties.setProperty("RULE_DEFAULT", String.valueOf(rule.isDefaultModifier()));
            rootValue.addChild(ruleGroup);
        }
    }

    /** @see PreferencesFilterBase#copyCustomPropertiesToInternal(PropertyGroup, com.milerio.android.preference.DefaultedPreferenceStore)
     * */
    @SuppressWarnings("nls")
    @Override
    public void copyCustomPropertiesToInternal(PropertyGroup rootValue, DefaultedPreferenceStore externalStore) throws PreferenceException {
        // Import replaces rather than merges: the rule list is emptied before any group is read.
        modifiers.clearItems();
        for (int i = 0; i < rootValue.childCount(); i++) {
            final PropertyGroup ruleGroup = rootValue.getChild(i);
            final String ruleType = ruleGroup.getName();
            // Children with a null name or a name other than ruleKey are skipped without logging.
            if (ruleType != null && ruleType.equals(ruleKey)) {
                final Properties ruleProperties = ruleGroup.getProperties();
                // A missing property reads as the empty string and is still passed to the parser;
                // the setters that take two arguments also get the property name.
                String v = ruleProperties.getProperty("RULE_NAME", "");
                ruleWriter.setName("RULE_NAME", v);
                v = ruleProperties.getProperty("RULE_APP", "");
                ruleWriter.setPackageName(v);
                v = ruleProperties.getProperty("RULE_RULE", "");
                ruleWriter.setCommand(v);
                v = ruleProperties.getProperty("RULE_SENDDATA_KEY_BY_KEY", "");
                ruleWriter.setEnabled("RULE_SENDDATA_KEY_BY_KEY", v);
                v = ruleProperties.getProperty("RULE_ESCAPE_UNKNOWN_KEYSTROKES", "");
                ruleWriter.setUserEditable("RULE_ESCAPE_UNKNOWN_KEYSTROKES", v);
                v = ruleProperties.getProperty("RULE_DEFAULT_LAYOUT", "");
                ruleWriter.setAlphabet("RULE_DEFAULT_LAYOUT", v);
                v = ruleProperties.getProperty("RULE_DEFAULT_LAYOUT_SHIFTED", "");
                ruleWriter.setTrimmed("RULE_DEFAULT_LAYOUT_SHIFTED", v);
                v = ruleProperties.getProperty("RULE_ENABLE_AUTOSCAN", "");
                ruleWriter.setSendEnter("RULE_ENABLE_AUTOSCAN", v);
                v = ruleProperties.getProperty("RULE_AUTOSCAN_TYPE", "");
                ruleWriter.setHintMode("RULE_AUTOSCAN_TYPE", v);
                v = ruleProperties.getProperty("RULE_AUTOSCAN_TEXT", "");
                ruleWriter.setPrefix(v);
                // Only a value equal to "true", ignoring case, makes the rule the default; a
                // missing value reads as false.
                final boolean isDefault = Boolean.parseBoolean(ruleProperties.getProperty("RULE_DEFAULT", "false"));
                // The && makes modifiers.save() run only after ruleWriter.save succeeds. Either
                // failing logs an error and moves on, so one bad group does not stop the rest from
                // loading.
                final boolean isOk = ruleWriter.save(isDefault) && modifiers.save();
                if (isOk)
                    logger.debug(ruleGroup.toString());
                else
                    logger.error("Cannot load data modifier '" + ruleProperties.getProperty("RULE_NAME", "") + "'.");
            }
        }
    }

    /**
     * Replaces the legacy fields of settings older than version 1.
     * 
     * @see PreferencesFilterBase#migrateLegacyFields(com.milerio.android.preference.DefaultedPreferenceStore)
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void migrateLegacyFields(DefaultedPreferenceStore defaultedPreferenceStore) {
        // Only settings whose stored version is below 1 are migrated. Each call pairs a current
        // key with the old name it replaces; for example, the old HARDSCANNER_NAME becomes
        // hardscannerNameKey.
        final int version = readPreferenceVersion(defaultedPreferenceStore);
        if (version < 1) {// Version 1 of the settings file
            replaceLegacyField(defaultedPreferenceStore, keySearchKey, "BARCODEKBD_KEY_SEARCH");
            replaceLegacyField(defaultedPreferenceStore, hardscannerAutoStopKey, "HARDSCANNER_AUTO_STOP");
            replaceLegacyField(defaultedPreferenceStore, hardscannerNameKey, "HARDSCANNER_NAME");
            replaceLegacyField(defaultedPreferenceStore, hardscannerScansDelayKey, "HARDSCANNER_SCANS_DELAY");
        }
    }

    /**
     * Replaces the legacy fields of settings older than version 1.
     * 
     * @param properties
     * @see PreferencesFilterBase#migrateLegacyFields(java.util.Properties)
     */
    @SuppressWarnings({ "deprecation", "hiding" })
    @Override
    protected void migrateLegacyFields(Properties properties) {
        // Same migration as the store overload, applied to a plain Properties set; keep the two
        // key lists identical.
        final int version = readPreferenceVersion(properties);
        if (version < 1) {// Version 1 of the settings file
            replaceLegacyField(properties, keySearchKey, "BARCODEKBD_KEY_SEARCH");
            replaceLegacyField(properties, hardscannerAutoStopKey, "HARDSCANNER_AUTO_STOP");
            replaceLegacyField(properties, hardscannerNameKey, "HARDSCANNER_NAME");
            replaceLegacyField(properties, hardscannerScansDelayKey, "HARDSCANNER_SCANS_DELAY");
        }
    }

    /* Commons key values */

    /** Text shortcuts */
    public final static String textShortcutsKey = buildFieldName("TEXT_SHORTCUTS");
    /** Application policies */
    public final static String policiesKey = buildFieldName("POLICIES");
    /** Permanent autoscan */
    public final static String permanentAutoscanKey = buildFieldName("PERMANENT_AUTOSCAN");

    /* Data settings screen */

    /** Selected data collection device */
    public final static String scanDeviceKey = buildFieldName("SCAN_DEVICE");
    /** Store collected data to the clipboard */
    public final static String dataToClipboardKey = buildFieldName("DATA_TO_CLIPBOARD");

    /* NFC settings screens */

    /** NFC-V settings screen */
    public final static String nfcVSettingsKey = buildFieldName("NFC_V_SETTINGS");
    /** NFC-Other settings screen */
    public final static String nfcOtherSettingsKey = buildFieldName("NFC_OTHER_SETTINGS");
    /** NFC vibration */
    public final static String nfcVibrateKey = buildFieldName("NFC_VIBRATE");

    // Special values
    public final static String autoscanEnabledKey = buildFieldName("AUTOSCAN_ENABLED");

    /** Standard text shortcut id */
    public final static String textShortcutStandardIdKey = buildFieldName("BARCODEKBD_TEXT_SHORTCUT_STANDARD_ID");

    /** Show the text shortcut dialog */
    public final static String showTextShortcutDialogKey = buildFieldName("BARCODEKBD_SHOW_TEXT_SHORTCUT_DIALOG");

    // ==========================================================================
    // NFC - V
    // ==========================================================================

    /** Enable NFC - V ? */
    public final static String nfcVEnabledKey = buildFieldName("NFC_V_ENABLED");

    /**
     * Boolean NFC-V option keys, each registered in create() without an explicit default.
     */
    public final static String nfcVSendUidKey = buildFieldName("NFC_V_SEND_UID");

    public final static String nfcVReverseUidKey = buildFieldName("NFC_V_REVERSE_UID");

    public final static String nfcVReverseUserDataKey = buildFieldName("NFC_V_REVERSE_USER_DATA");

    public final static String nfcVGroupHexKey = buildFieldName("NFC_V_GROUP_HEX");

    public final static String nfcVMultiBlockReadKey = buildFieldName("NFC_V_MULTI_BLOCK_READ");

    public final static String nfcVAddressFlagKey = buildFieldName("NFC_V_ADDRESS_FLAG");

    public final static String nfcVOptionFlagKey = buildFieldName("NFC_V_OPTION_FLAG");

    /**
     * Block start and length are registered as integers, unlike the boolean NFC-V flags around
     * them.
     */
    public final static String nfcVDataBlockStartKey = buildFieldName("NFC_V_DATA_BLOCK_START");

    public final static String nfcVDataBlockLengthKey = buildFieldName("NFC_V_DATA_BLOCK_LENGTH");

    public final static String nfcVConfirmNeededKey = buildFieldName("NFC_V_CONFIRM_NEEDED");

    // ==========================================================================
    // NFC - OTHER
    // ==========================================================================

    /** Enable NFC - OTHER ? */
    public final static String nfcOtherEnabledKey = buildFieldName("NFC_OTHER_ENABLED");

    /**
     * NFC-Other option keys, all registered as booleans in create() without an explicit default.
     */
    public final static String nfcOtherSendTagidKey = buildFieldName("NFC_OTHER_SEND_TAGID");

    public final static String nfcOtherReverseTagidKey = buildFieldName("NFC_OTHER_REVERSE_TAGID");

    public final static String nfcOtherGroupHexKey = buildFieldName("NFC_OTHER_GROUP_HEX");

    public final static String nfcOtherConfirmNeededKey = buildFieldName("NFC_OTHER_CONFIRM_NEEDED");

    // ==========================================================================
    // Keyboard
    // ==========================================================================

    /** search key */
    public final static String keySearchKey = buildFieldName("KEY_SEARCH");

    /** hardscanner auto stop */
    public final static String hardscannerAutoStopKey = buildFieldName("HARDSCANNER_AUTO_STOP");

    /** hardscanner name */
    private final static String hardscannerNameKey = buildFieldName("HARDSCANNER_NAME");

    /** hardscanner scans delay */
    public final static String hardscannerScansDelayKey = buildFieldName("HARDSCANNER_SCANS_DELAY");

}
