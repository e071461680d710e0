/*
 * Immutable title and value pair. The fields are final and package visible, so the dialog code
 * reads the value directly once an item is picked.
 */
package com.milerio.android.barcodekbd.activity;

/**
 * One entry of the placeholder dialog opened by {@link RuleHelperClickListener}: the title is the
 * list label, the value is the placeholder inserted into the focused input.
 * 
 */
class PlaceholderItem {

    final String title;

    final String value;

    PlaceholderItem(TextShortcutListActivity activity, String title, String value) {
        this.title = title;
        this.value = value;
    }

    /**
     * The label the ArrayAdapter shows.
     */
    @Override
    public String toString() {
        return title;
    }
}
