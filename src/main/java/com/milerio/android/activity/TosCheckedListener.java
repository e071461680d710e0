/*
 * Re-evaluates WhatsNewActivity's OK button whenever the terms checkbox changes. The new state is
 * read back from both boxes, not taken from the event.
 */
package com.milerio.android.activity;

import android.widget.CompoundButton;

class TosCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final WhatsNewActivity activity;

	TosCheckedListener(WhatsNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.updateOkButton();
	}

}
