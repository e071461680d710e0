/*
 * Dialog button listener that calls startManualLicense on the preferences with the flag fixed at
 * construction.
 */
package com.milerio.android.activity;

import android.content.DialogInterface;

class PreferenceClickListener implements DialogInterface.OnClickListener {

    final CommonPreferences preferences;
    
	private boolean enabled;

    PreferenceClickListener(CommonPreferences preferences, boolean enabled) {
    	this.preferences = preferences;
        this.enabled = enabled;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// The which argument is ignored, so every button of the dialog triggers this same call.
    	preferences.startManualLicense(enabled);
    }

}
