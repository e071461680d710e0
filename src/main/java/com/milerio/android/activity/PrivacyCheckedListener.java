/*
 * Re-evaluates WhatsNewActivity's OK button whenever the privacy checkbox changes, so OK is
 * enabled only while both consent boxes are checked.
 */
package com.milerio.android.activity;

import android.widget.CompoundButton;

class PrivacyCheckedListener implements CompoundButton.OnCheckedChangeListener {

	final WhatsNewActivity activity;
	
	PrivacyCheckedListener(WhatsNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.updateOkButton();
	}

}
