package com.milerio.android.barcodekbd.keys;

/**
 * Key sequence entry for delay time in milli-seconds.
 */
public class DelayEntry implements Entry {

    private long delayMs;

    /**
     * The sequence argument is ignored; the delay is in milliseconds.
     */
    public DelayEntry(KeySequence sequence, long delay) {
        this.delayMs = delay;
    }

    public long getDelay() {
        return delayMs;
    }

    @Override
    public String toString() {
        return "DelayEntry{" + delayMs + " ms}";
    }
}
