package com.milerio.android.barcodekbd.activity;

import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;

/**
 * On Click listener for {@link RuleHelperClickListener}
 * 
 */
class PlaceholderItemClickListener implements AdapterView.OnItemClickListener {

    final PlaceholderItem[] items;

    final RuleHelperClickListener owner;

    /**
     * Initializes the click listener
     * 
     * @param parent
     *            the {@link RuleHelperClickListener}
     * @param placeholderItemArray
     *            The array to select a placeholder.
     */
    PlaceholderItemClickListener(RuleHelperClickListener parent, PlaceholderItem[] placeholderItemArray) {
        owner = parent;
        items = placeholderItemArray;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Position indexes directly into the same array the adapter was built from, so the two
        // must stay in step.
        PlaceholderItem wert = items[position];
        TextShortcutListActivity.LOG.warn(wert.toString());
        // Inserts only into whichever field has focus; if neither does, nothing is inserted but
        // the dialog still closes.
        if (owner.activity.titleInput.isFocused()) {
            // Cursor position
            int pos = owner.activity.titleInput.getSelectionStart();

            // Get text and add symbol
            Editable eText = owner.activity.titleInput.getText();
            eText.insert(pos, wert.value);

            // Display updated text and place cursor after the added symbol
            int len = pos + wert.value.length();
            owner.activity.titleInput.setText(eText);
            owner.activity.titleInput.setSelection(len, len);
        }
        else if (owner.activity.textInput.isFocused()) {
            // Cursor position
            int pos = owner.activity.textInput.getSelectionStart();

            // Get text and add symbol
            Editable eText = owner.activity.textInput.getText();
            eText.insert(pos, wert.value);
            // Display updated text and place cursor after the added symbol
            int len = pos + wert.value.length();
            owner.activity.textInput.setText(eText);
            owner.activity.textInput.setSelection(len, len);
        }

        if (owner.activity.dialog != null) {
            owner.activity.dialog.dismiss();
        }

        // Cleared so a later placeholder dialog is created fresh and the old one is not dismissed
        // twice.
        owner.activity.dialog = null;
    }
}
