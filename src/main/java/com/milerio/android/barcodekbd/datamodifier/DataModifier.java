package com.milerio.android.barcodekbd.datamodifier;

import com.milerio.android.barcodekbd.keys.KeySequence;
import com.milerio.android.barcodekbd.keys.KeyboardLayout;
import com.milerio.android.barcodekbd.keys.ParseResult;
import com.milerio.android.json.JsonArrayReader;

import java.io.Serializable;

/**
 * This class represents a data modifier (name and command) and has options controlling on what data it should be used.
 */
public class DataModifier implements Comparable, Serializable {

    private String name;
    // Empty means all packages
    private String packageName;

    private boolean enabled;
    private boolean userEditable;
    /**
     * Specifies the alphabet used when parsing the received data.
     */
    private KeyboardLayout alphabet;
    /**
     * Set to true if leading and trailing space should be removed.
     */
    private boolean trimmed;
    /**
     * Set to true if the text should be terminated by a keyboard return.
     */
    private boolean sendEnter;

    /** Hint mode to use */
    private HintMode hintMode;

    /** Prefix to put in front of hint (if any) */
    private String prefix;

    /**
     * Defines the command to be executed.
     */
    private KeySequence command;

    private boolean defaultModifier;

    DataModifier(String name, String packageName, boolean defaultModifier) {
        this.name = name;
        this.enabled = false;
        this.userEditable = true;
        this.command = null;
        this.defaultModifier = defaultModifier;
        // A null package becomes empty, which means the modifier applies to all packages.
        this.packageName = packageName == null ? "" : packageName;

        // New values
        alphabet = KeyboardLayout.Alphabetic;
        trimmed = false;
        sendEnter = false;
        hintMode = HintMode.HintAndText;
        // New modifiers start disabled and editable, with hint and text mode and the prefix
        // "BCSCAN".
        prefix = "BCSCAN";
    }

    /**
     * Creates a default modifier for all packages that inserts the input unchanged
     * 
     * @param name
     * @return DataModifier
     */
    static DataModifier newDefault(String name) {
        final DataModifier t = new DataModifier(name, null, true);
        t.command = new KeySequence("${INPUT}");
        return t;
    }

    public void writeTo(JsonArrayReader writer) {
        writer.addString(name);
        // A missing command is stored as an empty string.
        writer.addString(command == null ? "" : command.toString());
        writer.addBoolean(enabled);

        writer.addString(packageName);
        writer.addBoolean(defaultModifier);

        // Enums are stored as ordinals; the reader clamps negative values to 0.
        writer.addInt(alphabet.ordinal());
        writer.addBoolean(trimmed);
        writer.addBoolean(sendEnter);
        writer.addInt(hintMode.ordinal());
        writer.addString(prefix);

        // Written last because format versions before 6 did not have it.
        writer.addBoolean(userEditable);
    }

    /**
     * @param value
     *            to be parsed as key sequence and installed as command
     */
    boolean applyCommand(String value) {
        // An invalid sequence leaves the previous command in place and returns false.
        final KeySequence newSequence = new KeySequence(value);
        boolean ok = newSequence.getResult() == ParseResult.VALID_KEY;
        if (ok) {
            this.command = newSequence;
        }
        return ok;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    @Override
    public int compareTo(Object arg) {
        DataModifier other = (DataModifier) arg;

        // Is one of them a default?
        boolean mine = packageName.length() == 0;
        boolean theirs = other.packageName.length() == 0;
        // Empty-package modifiers sort after all others; two of them compare as 1 both ways, so
        // the order is not symmetric.
        if (mine) {
            return 1;
        } else if (theirs) {
            return -1;
        }

        // None is default, regular comparison
        return packageName.compareTo(other.packageName);
    }

    void setPackageName(String packageName) {
        this.packageName = packageName == null ? "" : packageName;
    }

    // Package names cannot start with '#'
    public String getKey() {
        // For example, package "a.b" and name "x" give "a.b#x".
        return packageName + "#" + name;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDefaultModifier() {
        return defaultModifier;
    }

    public boolean isUserEditable() {
        return userEditable;
    }

    public KeyboardLayout getAlphabet() {
        return alphabet;
    }

    public boolean isTrimmed() {
        return trimmed;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{").append(name).append(defaultModifier ? " [D]" : "").append(" - ")
                .append(packageName.length() == 0 ? "== ALL ==" : new StringBuilder("").append(packageName).toString())
                .append(" | ").append(alphabet.toString()).append(" | ").append(trimmed).append(" | ").append(command).append(" | ")
                .append(sendEnter).append(" | ").append(hintMode).append(" | ");
        return b.append(prefix).append("}").toString();
    }

    public KeySequence getCommand() {
        return command;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setDefaultModifier(boolean defaultModifier) {
        this.defaultModifier = defaultModifier;
    }

    void setUserEditable(boolean userEditable) {
        this.userEditable = userEditable;
    }

    void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    public HintMode getHintMode() {
        return hintMode;
    }

    public boolean getSendEnter() {
        return sendEnter;
    }

    void setAlphabet(KeyboardLayout alphabet) {
        this.alphabet = alphabet;
    }

    /**
     * Creates a data modifier from a serialized version
     * 
     * @param reader
     * @param formatVersion
     *            version of the serialized format
     */
    protected DataModifier(JsonArrayReader reader, int formatVersion) {
        this.name = reader.nextString();
        // An invalid stored command leaves the command null.
        applyCommand(reader.nextString());

        this.enabled = reader.nextBoolean();
        this.packageName = reader.nextString();
        this.defaultModifier = reader.nextBoolean();

        int i = reader.nextInt();
        if (i < 0) {
            i = 0;
        }
        // Values above the enum range are not clamped and would throw.
        this.alphabet = KeyboardLayout.values()[i];
        this.trimmed = reader.nextBoolean();

        this.sendEnter = reader.nextBoolean();
        i = reader.nextInt();
        if (i < 0) {
            i = 0;
        }
        this.hintMode = HintMode.values()[i];
        this.prefix = reader.nextString();
        // Not stored before format version 6
        this.userEditable = formatVersion < 6 ? true : reader.nextBoolean();
    }

    void setSendEnter(boolean sendEnter) {
        this.sendEnter = sendEnter;
    }

    void setHintMode(HintMode hintMode) {
        this.hintMode = hintMode;
    }

    public String getPrefix() {
        return prefix;
    }

    void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
