package com.milerio.android.barcodekbd.keys;

import android.view.KeyEvent;

import java.util.List;

/**
 * Base class for the items of a {@link SequenceBuilder}.
 */
public abstract class SequenceItem {

    /**
     * Never set to true in SequenceItem itself.
     */
    private boolean finished = false;

    SequenceItem(SequenceBuilder owner) {
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Returns the key events this item produces; it may be empty.
     */
    public abstract List<KeyEvent> resolveEvents();

}
