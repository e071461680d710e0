/*
 * Collects one modifier's fields as strings through its setters, converting and validating each
 * value, and save then creates the modifier in the DataModifierList. Unset fields keep the
 * defaults set at construction: disabled, not user editable, no Enter, HintAndText, prefix BCSCAN
 * and the Alphabetic layout. save needs both a name and a command.
 */
package com.milerio.android.barcodekbd.datamodifier;

import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.keys.KeyboardLayout;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.SharedPreferencesHelper;

public class DataModifierParser extends SharedPreferencesHelper {
    private DataModifierList manager;
    
    private String name = null;
    private String command = null;
    private String packageName = null;
    private KeyboardLayout alphabet = KeyboardLayout.Alphabetic;
    private boolean trimmed = false, sendEnter, enabled = false, userEditable = false;
    private HintMode hintMode;
    private String prefix;

    public DataModifierParser(DataModifierList manager) {
        this.manager = manager;
        
        this.sendEnter = false;
        this.prefix = "BCSCAN";
        this.hintMode = HintMode.HintAndText;
    }

    /**
     * @return true if the item was valid and has been added
     */
    public boolean save(boolean save) {
         // Without both a name and a command, nothing is created. The command is parsed after
         // createItem; on a parse failure the error is logged, and false is returned before
         // setDefault runs.
         if (this.name != null && this.command != null) {
            // Item was valid, add it to list
            final DataModifier dm = manager.createItem(this.name, this.packageName, true/* New modifiers as default */);
            dm.setEnabled(enabled);
            dm.setUserEditable(userEditable);
            dm.setAlphabet(alphabet);
            dm.setTrimmed(trimmed);
            dm.setPrefix(prefix);
            dm.setHintMode(hintMode);
            dm.setSendEnter(this.sendEnter);
            if (!dm.applyCommand(command)) {
                TApplication.logError("Invalid command " + command);
                return false;
            }
            // The save argument, not the true passed to createItem, decides the final default
            // flag.
            manager.setDefault(dm, save);
            return true;
        }
        return false;
    }

    public void setHintMode(String key, String hintMode) throws PreferenceException {
        try {
            // Parses a numeric index. An out-of-range value such as "7" or "-1" falls back to 0
            // (HintAndText), while non-numeric text such as "x" throws PreferenceException.
            int i = Integer.parseInt(hintMode);
            if (i < 0 || i >= HintMode.values().length) {
                i = 0;
            }
            this.hintMode = HintMode.values()[i];
        } catch (NumberFormatException e) {
            throw new PreferenceException(key, hintMode, e);
        }
    }

    public void setAlphabet(String key, String layout) throws PreferenceException {
        // The value must be the exact name of a KeyboardLayout constant, such as "Alphabetic".
        // Enum.valueOf throws IllegalArgumentException for any other name, and null throws
        // PreferenceException.
        if (layout != null) {
            this.alphabet = KeyboardLayout.valueOf(layout);
        }
        if (layout == null) {
            throw new PreferenceException(key, null, null);
        }
    }

    public void setTrimmed(String key, String newValue) throws PreferenceException {
        if (newValue == null) {
            throw new PreferenceException(key, null, null);
        }
        // Only the exact string "true" sets the flag; "TRUE" or "yes" clear it.
        this.trimmed = newValue.equals("true");
   }

    public void setSendEnter(String key, String value) throws PreferenceException {
        this.sendEnter = parseBooleanValue(key, value);
    }

    public void setUserEditable(String key, String value) throws PreferenceException {
        userEditable = parseBooleanValue(key, value);
    }

    public void setName(String key, String name) throws PreferenceException {
        // Rejects null and blank names such as "  ", keeping the previous name.
        if (name == null || name.trim().length() == 0) {
            throw new PreferenceException(key, name, null);
        }
        this.name = name;
    }

    public void setCommand(String command) {
        // The command is stored unchecked and parsed as a key sequence only in save.
        this.command = command;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setEnabled(String key, String enabled) throws PreferenceException {
        this.enabled = parseBooleanValue(key, enabled);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
