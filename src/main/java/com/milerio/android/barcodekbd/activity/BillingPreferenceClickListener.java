/*
 * Preference click handler that opens the in-app billing list when the device has a network
 * connection, and otherwise shows a short no-internet toast. The activity is started through the
 * held preferences screen, while the network check and the toast use the separate context.
 */
package com.milerio.android.barcodekbd.activity;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.android.vending.billing.activity.IabListActivity;

class BillingPreferenceClickListener implements Preference.OnPreferenceClickListener {

	final Context context;
	final CameraKeyboardPreferences preferences;

	BillingPreferenceClickListener(CameraKeyboardPreferences preferences, Context context) {
		this.preferences = preferences;
		this.context = context;
	}

	@Override
	public boolean onPreferenceClick(final Preference preference) {
		if (NetUtils.hasNetworkConnection(context)) {
			Intent intent = new Intent(context, IabListActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			preferences.startActivity(intent);
		} else {
			Toast.makeText(context, R.string.commons_error_no_internet, Toast.LENGTH_SHORT).show();
		}

		// Returning true marks the click as handled in both branches.
		return true;
	}
}
