/*
 * Holds one text string for a key sequence. The sequence argument is not stored, and toString
 * renders the entry as TextEntry{text}.
 */
package com.milerio.android.barcodekbd.keys;

/**
 * Key sequence entry for text.
 */
public class TextEntry implements Entry {

    private String text;

    public TextEntry(KeySequence sequence, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "TextEntry{" + text + '}';
    }
}
