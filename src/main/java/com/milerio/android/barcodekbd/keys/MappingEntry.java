/*
 * Entry holding one HexString mapping for a key sequence. The sequence argument is unused, and
 * toString delegates to the mapping, so it throws if the mapping is null.
 */
package com.milerio.android.barcodekbd.keys;

import com.milerio.android.support.HexString;

/**
 * Key sequence entry holding a {@link HexString} mapping.
 */
public class MappingEntry implements Entry {

    private HexString mapping;

    public MappingEntry(KeySequence sequence, HexString code) {
        this.mapping = code;
    }

    public HexString getMapping() {
        return mapping;
    }

    @Override
    public String toString() {
        return mapping.toString();
    }
}
