package com.milerio.android.license;

import app.license.core.License;
import app.license.core.LicenseListener;

/**
 * Internal listener used to validate license. The validation
 * end notifies the global license listener if present and with
 * the appropriate status.
 *
 */
class ValidationEndCallback implements LicenseListener{
	
	final LicenseInfo owner;
	
	private LicenseInfo info;
	
	/**
	 * The third parameter is never read.
	 */
	ValidationEndCallback(LicenseInfo owner, LicenseInfo info, EmptyLicenseHolder x){
		this.owner = owner;
		this.info = info;
	}
	
	@Override
	public void onResult(final License license, final String detail, final Throwable ex) {
		// This is applied first so stateOf below sees the new expiration. If applyLicense ignores
		// the license, the previous expiration is checked instead.
		owner.applyLicense(license);
		
		if (LicenseInfo.log.isEnabled()) {
			LicenseInfo.log.warn("License validation: end validation %1$d -> %2$s", this.info.expiration, detail);			
		}		

		/* NOTE: Invalid license ends up in here with LicenseStatus#MISSING */
		if (LicenseInfo.stateOf(this.info.expiration) == LicenseStatus.MISSING) {
			LicenseInfo.log.error("License validation error while setting data: %s", detail, ex);
			
			this.info.detail = detail;
		} else {
			this.info.detail = null;
		}							

		/* notify the global listener: change detail and licenseKind */
		if (this.info.listener != null) {
			this.info.listener.onResult(license, detail, ex);
		}

		// The billing license is kept alive because LicenseInfo reuses it; any other license is
		// released after this single result.
		if (this.info.billingLicense != license) {
			license.release();
		}
	}
}
