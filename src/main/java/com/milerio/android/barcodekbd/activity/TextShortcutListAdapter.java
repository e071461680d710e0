/*
 * List adapter for the shortcut rule items. For each row, getView reuses or inflates the layout,
 * lets the PolicyItem bind itself, and sets the label and the enabled checkbox. It then attaches
 * position-bound listeners to the row, the checkbox, the edit button and the delete button,
 * passing the adapter so they can reach the activity and the item list.
 */
package com.milerio.android.barcodekbd.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.milerio.android.barcodekbd.preference.PolicyItem;
import com.milerio.android.bluepiano.full.R;

import java.util.ArrayList;

/**
 * Adapter to show the Standard and Shortcut rule configuration rules
 * 
 */
class TextShortcutListAdapter extends ArrayAdapter<PolicyItem> {

    final TextShortcutListActivity activity;

    /**
     * The same list passed to the superclass, so super.getItem and items.get read the same data.
     * getItems exposes it to the listeners.
     */
    ArrayList items;

    private LayoutInflater inflater;

    private int resourceId;

    public TextShortcutListAdapter(TextShortcutListActivity textShortcutListActivity, Context context,
            int selectContentListItem, ArrayList items) {
        super(context, selectContentListItem, items);
        activity = textShortcutListActivity;
        resourceId = selectContentListItem;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v == null) {
            // A new row is inflated only when no recycled view is offered. It uses a null parent.
            v = inflater.inflate(resourceId, null);
        }

        ((PolicyItem) items.get(position)).bindView(v);

        // New listeners are set on every call, because a recycled view may now stand for a
        // different position.
        v.setOnClickListener(new ShortcutItemClickListener(this, position));

        TextView label = (TextView) v.findViewById(R.id.text_shortcut_list_item_text);
        // A null item shows "--" as its label.
        PolicyItem policyItem = (PolicyItem) super.getItem(position);
        if (policyItem == null) {
            label.setText("--");
        } else {
            // An empty package name falls back to the rule's name. With package "" and name
            // "Standard" the label reads "Standard"; with any package set, the package name is
            // shown.
            if (policyItem.getPackageName().isEmpty()) {
                label.setText(policyItem.getName());
            } else {
                label.setText(policyItem.getPackageName());
            }
        }

        CheckBox checkBox = (CheckBox) v.findViewById(R.id.text_shortcut_list_item_standard_text_checkbox);
        // The checkbox state is set from the item on every bind, so a recycled row never keeps
        // another item's state.
        checkBox.setChecked(((PolicyItem) items.get(position)).isEnabled());

        checkBox.setOnClickListener(new StandardShortcutClickListener(this, position));

        ImageButton editButton = (ImageButton) v.findViewById(R.id.text_shortcut_list_item_edit);
        editButton.setOnClickListener(new EditShortcutClickListener(this, position));

        ImageButton deleteButton = (ImageButton) v.findViewById(R.id.text_shortcut_list_item_delete);
        deleteButton.setOnClickListener(new DeleteShortcutClickListener(this, position));

        return v;
    }

    /**
     * Returns the live backing list, so changes made through it affect what the adapter shows.
     */
    ArrayList getItems() {
        return items;
    }
}
