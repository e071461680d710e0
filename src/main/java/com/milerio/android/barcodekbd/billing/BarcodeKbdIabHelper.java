/*
 * Billing manager for this app that adds nothing to BaseBillingManager and only passes its
 * environment and activity up.
 */
package com.milerio.android.barcodekbd.billing;

import android.app.Activity;

import com.milerio.android.vending.billing.BaseBillingManager;
import com.milerio.android.vending.billing.IabEnvironment;

public class BarcodeKbdIabHelper extends BaseBillingManager {

	BarcodeKbdIabHelper(IabEnvironment env, Activity activity) {
		super(env, activity);
	}

}
