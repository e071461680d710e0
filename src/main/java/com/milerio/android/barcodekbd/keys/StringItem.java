package com.milerio.android.barcodekbd.keys;

import java.util.List;

/**
 * Sequence item to map simple strings into {@link android.view.KeyEvent}
 * sequences.
 */
public class StringItem extends SequenceItem {

    // Owning class, used for resolving events
    final SequenceBuilder owner;

    // Simple text mapping of keys
    private String text;

    // Flag to enable escaping of characters that have no keycode mapping. See
    // method SequenceBuilder.toKeyEvents().
    private boolean escapeUnmappable;

	StringItem(SequenceBuilder owner, String text, boolean escape) {
        super(owner);
        this.owner = owner;
        this.text = text;
        this.escapeUnmappable = escape;
    }

    @Override
    public List resolveEvents() {
        // The escape flag decides whether unmappable characters are dropped or written out as hex
        // escapes.
        return owner.toKeyEvents(text, escapeUnmappable);
    }

    public String getText() {
        return text;
    }
}
