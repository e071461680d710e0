/*
 * Dialog button listener that sends the user to a purchase path. It opens the in-app billing list
 * when the application reports billing support, and otherwise opens the store page named by a
 * string resource.
 */
package com.milerio.android.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.vending.billing.activity.IabListActivity;

public class UpgradeClickListener implements DialogInterface.OnClickListener {

	private Activity activity;

	public UpgradeClickListener(Activity activity) {
		this.activity = activity;
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	Activity activity = this.activity;
    	// The application object must be a TApplication, or this cast throws.
    	TApplication application = (TApplication) activity.getApplication();
    	Intent intent = null;
    	if(application.hasBilling()) {
    		intent = new Intent(activity, IabListActivity.class);
    	} else {
	        // The resource string is parsed as a URI and opened with ACTION_VIEW by whichever
	        // installed app handles it.
	        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.commons_full_version_market)));
    	}
    	// Every button of the dialog leads here, because the which argument is not examined.
    	this.activity.startActivity(intent);
    }

}
