package com.milerio.android.barcodekbd.keys;

import com.milerio.android.support.HexString;

import java.util.List;

/**
 * Sequence item that maps the text of a {@link HexString} into a
 * {@link android.view.KeyEvent} sequence.
 */
public class KeyMapItem extends SequenceItem {

    // Owning class, used for resolving events
    final SequenceBuilder owner;

    // Mapping that supplies the text
    private HexString mapping;

    KeyMapItem(SequenceBuilder owner, HexString mapping) {
        super(owner);
        this.owner = owner;
        this.mapping = mapping;
    }

    @Override
    public List resolveEvents() {
        // Decoded text is mapped without escaping, so characters with no key mapping are dropped.
        return owner.toKeyEvents(mapping.decodeToText(), false);
    }

    public HexString getMapping() {
        return mapping;
    }
}
