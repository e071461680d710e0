/*
 * Handles a pick in the rule helper list. The clicked position indexes the same RuleEntry array
 * given to the adapter, and its value is inserted into the owner's field. The owner's dialog is
 * then dismissed and cleared, so the next helper click builds a new one.
 */
package com.milerio.android.barcodekbd.preference;

import android.view.View;
import android.widget.AdapterView;

@SuppressWarnings("nls")
class RuleClickListener implements AdapterView.OnItemClickListener {

    final RuleEntry[] entries;
    final EditRulePreference owner;

    RuleClickListener(EditRulePreference owner, RuleEntry[] entries) {
        this.owner = owner;
        this.entries = entries;
    }

    /** @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long) */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        RuleEntry ruleEntry = entries[position];
        owner.insertText(ruleEntry.value);
        owner.dialog.dismiss();
        owner.dialog = null;
    }

}
