/*
 * Stand-in for AOSP LatinIME's keyboard.Key: one key of the keyboard, a code and a label. The
 * scan keys show whether autoscan is on.
 */
package com.android.inputmethod.keyboard;

public class Key {
    public static final int CODE_SCAN = -15;
    public static final int CODE_EXTERNAL_ACTION = -16;

    private static boolean sAutoscanEnabled;

    private final int mCode;
    private final String mLabel;

    public Key(final int code, final String label) {
        mCode = code;
        mLabel = label;
    }

    public int getCode() {
        return mCode;
    }

    public String getLabel() {
        return mLabel;
    }

    public static void setAutoscanEnabled(final boolean enabled) {
        sAutoscanEnabled = enabled;
    }

    public static boolean isAutoscanEnabled() {
        return sAutoscanEnabled;
    }
}
