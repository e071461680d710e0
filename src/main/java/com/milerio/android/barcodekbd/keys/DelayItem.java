package com.milerio.android.barcodekbd.keys;

import java.util.ArrayList;
import java.util.List;

/**
 * Sequence item to delay keys in sequence by the given amount of
 * milli-seconds.
 */
public class DelayItem extends SequenceItem {

    // The delay setting
    private long delay;

    DelayItem(SequenceBuilder owner, long delay) {
        super(owner);
        this.delay = delay;
    }

    @Override
    public List resolveEvents() {
        // Produces no key events; the consumer reads the delay from getDelay.
        return new ArrayList();
    }

    public long getDelay() {
        return delay;
    }
}
