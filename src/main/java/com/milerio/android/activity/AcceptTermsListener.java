/*
 * Records that the user accepted the terms of service and the privacy policy when the OK button is
 * clicked, then closes the activity. It stores the resource strings currently shown as the
 * accepted versions.
 */
package com.milerio.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.milerio.android.bluepiano.full.R;

class AcceptTermsListener implements View.OnClickListener {

	final WhatsNewActivity activity;
	
	AcceptTermsListener(WhatsNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Context context = activity;
		
		SharedPreferences.Editor sharedPrefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		// The resource string itself is stored as the version. WhatsNewActivity treats a box as
		// accepted only while the stored string equals the current resource, so changing that
		// resource asks for consent again.
		sharedPrefsEditor.putString("tos_version", context.getString(R.string.commons_terms_of_service_url));
		sharedPrefsEditor.putString("privacy_policy_version", context.getString(R.string.commons_privacy_policy_url));
		sharedPrefsEditor.apply();
		
		// Runs after the edit is handed to apply, so the values are already in the in-memory
		// preferences when the activity closes.
		activity.finish();
	}
	
}
