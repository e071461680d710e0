package com.milerio.bluepiano.barcodekbd.activity;

import android.view.View;
import android.widget.Toast;

import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;

/**
 * Listener to toggle the standard output text
 * 
 *
 */
class StandardTextToggleListener implements View.OnClickListener {
	/**
	 * The owning ShortcutListAdapter.
	 */
	final ShortcutListAdapter owner;
	/**
	 * The list position to toggle.
	 */
	final int position;

	/**
	 * Creates a new StandardTextToggleListener.
	 * 
	 * @param owner
	 *            The owning ShortcutListAdapter.
	 * @param position
	 *            The list position to toggle.
	 */
	StandardTextToggleListener(ShortcutListAdapter owner, int position) {
		this.owner = owner;
		this.position = position;
	}


	/**
	 * Handles the click event on the standard text checkbox.
	 * 
	 * If the item is already the standard text, it is toggled off.
	 * Otherwise, sets it true for the selected item
	 * and false for all others.
	 */
	@Override
	public void onClick(View v) {
		DeviceTargetPreference element = (DeviceTargetPreference) owner.items.get(position);
		// At most one item is the standard text; setting one clears all others.
		if (element.isEnabled()) {
			// toggle off
			element.setEnabled(false);
			// An index of -1 means no standard text is set.
			owner.activity.settings.setSelectedShortcutId(-1);
			Toast.makeText(owner.activity, R.string.barcodekbd_preferences_text_shortcuts_toast_standard_text_changed,
					Toast.LENGTH_SHORT).show();
		} else {
			// toggle on
			for (Object item : owner.items) {
				DeviceTargetPreference deviceTarget = (DeviceTargetPreference) item;
				// equals is used to find the clicked item; if items compare equal, each match is
				// marked and the index is set for each.
				if (deviceTarget.equals(element)) {
					owner.activity.settings.setSelectedShortcutId(position);
					element.setEnabled(true);
					Toast.makeText(owner.activity, R.string.barcodekbd_preferences_text_shortcuts_toast_standard_text_changed,
							Toast.LENGTH_SHORT).show();
				} else {
					deviceTarget.setEnabled(false);
				}
			}
		}
		// Redraws all rows so the other checkboxes show their cleared state.
		owner.activity.adapter.notifyDataSetChanged();
	}
}
