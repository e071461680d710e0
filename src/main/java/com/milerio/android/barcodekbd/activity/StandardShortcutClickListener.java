/*
 * Toggle for the standard shortcut. Clicking the enabled row disables it and sets the selected id
 * to -1. Clicking a disabled row enables it, stores its position as the selected id and disables
 * each row not equal to it.
 */
package com.milerio.android.barcodekbd.activity;

import android.view.View;
import android.widget.Toast;

import com.milerio.android.barcodekbd.preference.PolicyItem;
import com.milerio.android.bluepiano.full.R;

import java.util.ArrayList;

class StandardShortcutClickListener implements View.OnClickListener {

	final TextShortcutListAdapter outer;
	final int position;

	StandardShortcutClickListener(TextShortcutListAdapter adapter, int position) {
		this.outer = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		PolicyItem clickedItem = (PolicyItem) outer.items.get(position);
		if (clickedItem.isEnabled()) {
			clickedItem.setEnabled(false);
			outer.activity.settings.setSelectedShortcutId(-1);
			Toast.makeText(outer.activity, R.string.barcodekbd_preferences_text_shortcuts_toast_standard_text_changed,
					Toast.LENGTH_SHORT).show();
		} else {
			for (PolicyItem shortcut : (ArrayList<PolicyItem>) outer.items) {
				if (shortcut.equals(clickedItem)) {
					// The stored id is the list position, for example 2 for the third row.
					outer.activity.settings.setSelectedShortcutId(position);
					clickedItem.setEnabled(true);
					Toast.makeText(outer.activity,
							R.string.barcodekbd_preferences_text_shortcuts_toast_standard_text_changed,
							Toast.LENGTH_SHORT).show();
				} else {
					shortcut.setEnabled(false);
				}
			}
		}

		outer.activity.adapter.notifyDataSetChanged();
	}
}
