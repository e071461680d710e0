package com.milerio.android.barcodekbd.keys;

/**
 * Key sequence entry for sending key events coming from a key code.
 */
public class KeyEventEntry implements Entry {

    private int keyCode;
    private int count;

    /**
     * The sequence argument is not stored; count is kept as given without range checks.
     */
    public KeyEventEntry(KeySequence sequence, int code, int count) {
        this.keyCode = code;
        this.count = count;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "KeyEventEntry{" + keyCode + " " + count + "x}";
    }
}
