/*
 * Application subclass for the in-app billing build that plugs in this package's license manager,
 * and passes a newly built billing environment through getInstance.
 */
package com.milerio.android.barcodekbd.billing;

import com.milerio.android.barcodekbd.BarcodeKeyboardApplication;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.vending.billing.IabEnvironment;

public class BarcodeKeyboardInAppBillingApplication extends BarcodeKeyboardApplication {

	@Override
	protected LicenseInfo createLicense() {
		return new BarcodeKbdLicenseManager(this);
	}

	@Override
	public IabEnvironment createBilling() {
		return BarcodeKbdInAppBilling.getInstance(this);
	}

}
