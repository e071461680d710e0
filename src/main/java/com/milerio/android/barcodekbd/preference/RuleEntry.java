/*
 * Pairs a display label with the rule text it stands for, so a list adapter can show the label
 * while the caller reads value when a row is picked.
 */
package com.milerio.android.barcodekbd.preference;

/**
 * 
 * One row of the rule helper dialog: the label shown in the list and the rule text it inserts.
 * 
 */
class RuleEntry {

    final String entry;
    public final String value;

    RuleEntry(EditRulePreference owner, String entry, String value) {
        this.entry = entry;
        this.value = value;
    }

    /** The list adapter shows this text. */
    @Override
    public String toString() {
        return entry;
    }

}
