/*
 * Purchase UI manager that adds nothing to BaseBillingManager; BluePianoBilling creates it in
 * createLicenseUi with the environment and the activity.
 */
package com.milerio.bluepiano.barcodekbd.billing;

import android.app.Activity;

import com.milerio.android.vending.billing.BaseBillingManager;
import com.milerio.android.vending.billing.IabEnvironment;

public class PurchaseFlow extends BaseBillingManager {

    PurchaseFlow(IabEnvironment iabEnvironment, Activity kbdReceiverUI) {
        super(iabEnvironment, kbdReceiverUI);
    }
}
