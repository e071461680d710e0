/*
 * License source for the in-app billing build: it prefers the license built from billing data and
 * falls back to the inherited license only when that is null.
 */
package com.milerio.android.barcodekbd.billing;

import com.milerio.android.TApplication;
import com.milerio.android.license.LicenseInfo;
import com.milerio.android.vending.billing.MoasLicense;

import app.license.core.License;

public class BarcodeKbdLicenseManager extends LicenseInfo {

	BarcodeKbdLicenseManager(TApplication application) {
		super(application);
	}

	@Override
	protected License getOrCreateLicense() {
		License lic = this.getBillingLicense();

		if (lic == null) {
			lic = super.getOrCreateLicense();
		}

		return lic;
	}

	@Override
	protected MoasLicense createBillingLicense() {
		return new MoasLicense();
	}

	@Override
	public TApplication getApplication() {
		// Throws ClassCastException if the running application is not this billing application.
		return (BarcodeKeyboardInAppBillingApplication) super.getApplication();
	}

}
