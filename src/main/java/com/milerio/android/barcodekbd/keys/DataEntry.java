/*
 * Holds one data string for a key sequence. The sequence argument is not stored, and toString
 * renders the entry as DataEntry{text}.
 */
package com.milerio.android.barcodekbd.keys;

/**
 * Key sequence entry for arbitrary data.
 */
public class DataEntry implements Entry {

    private String text;

    public DataEntry(KeySequence sequence, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "DataEntry{" + text + '}';
    }
}
