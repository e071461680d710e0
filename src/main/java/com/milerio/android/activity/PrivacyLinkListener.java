/*
 * Click listener that opens the privacy policy link, read from a string resource of the
 * WhatsNewActivity, in whichever app handles ACTION_VIEW for it.
 */
package com.milerio.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.milerio.android.bluepiano.full.R;

/**
 * Opens the privacy policy page.
 */
class PrivacyLinkListener implements View.OnClickListener {

	final WhatsNewActivity activity;

	PrivacyLinkListener(WhatsNewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(activity.getString(R.string.commons_preferences_privacy_policy_link)));
		// Started through the activity, so the intent needs no FLAG_ACTIVITY_NEW_TASK.
		activity.startActivity(intent);
	}

}
