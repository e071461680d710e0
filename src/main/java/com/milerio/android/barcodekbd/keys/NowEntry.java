package com.milerio.android.barcodekbd.keys;

/**
 * Key sequence entry for the current time.
 */
public class NowEntry implements Entry {

    /**
     * Carries no data; the time is worked out by whoever uses this entry.
     */
    public NowEntry(KeySequence sequence) {
        // Empty: no parameters required for this command.
    }

    @Override
    public String toString() {
        return "NowEntry";
    }
}
