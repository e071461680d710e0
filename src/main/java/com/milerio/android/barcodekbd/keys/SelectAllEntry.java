package com.milerio.android.barcodekbd.keys;

/**
 * Key sequence entry for the clipboard command to select all text.
 */
public class SelectAllEntry implements Entry {

    /**
     * Carries no data; only its type marks the select-all command.
     */
    public SelectAllEntry(KeySequence sequence) {
        // Empty: no parameters required for this command.
    }

    @Override
    public String toString() {
        return "SelectAllEntry";
    }
}
