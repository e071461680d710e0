/*
 * Wraps the store's LVL check behind the License interface. validate starts an asynchronous check,
 * and the checker's callbacks set expiration and report to the listener of the latest validate.
 * Expiration becomes MAX_EXPIRY_TIME on allow, -1 on a retry response, -2 on refusal and -3 on an
 * application error. The license holds no value, so get returns null and set does nothing.
 */
package com.milerio.android.license;

import android.content.Context;

import app.license.core.License;
import app.license.core.LicenseListener;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.StrictPolicy;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

/**
 * License checked by the app store's licensing service (LVL), kind 'O'.
 */
public class AndroidLVLicense implements License, LicenseCheckerCallback {

	/** Default Logger */
	protected static Logger log = LoggerRegistry.getLogger("AndroidLVLicense");

	/** Context needed for LVL */
	private Context context;

	/** Public key of the application for LVL */
	private String licenseKey;

	/** LVL checker, created by the first validation */
	private LicenseChecker checker;

	/** Receives the result of the running validation */
	private LicenseListener listener;

	/** -1 until checked, then the expiration time or a negative status */
	private long expiration;

	public AndroidLVLicense(Context context, String licenseKey) {
		this.context = context;
		this.licenseKey = licenseKey;
		checker = null;
		listener = null;
		expiration = -1L;
	}

	@Override
	public boolean validate(LicenseListener listener) {
		// Replaces any earlier listener, so only the latest caller hears the result of a check.
		this.listener = listener;

		if (checker == null) {
			// Created once with StrictPolicy and reused by later validations until release.
			checker = new LicenseChecker(context, new StrictPolicy(), licenseKey);
		}
		checker.checkAccess(this);

		return true;
	}

	@Override
	public void allow(int reason) {
		expiration = LicenseInfo.MAX_EXPIRY_TIME;
		report("Licensed by the store", null);
	}

	@Override
	public void dontAllow(int reason) {
		// A retry leaves the license to be checked again.
		expiration = (reason == Policy.RETRY) ? -1L : -2L;
		report((reason == Policy.RETRY) ? "Store license check to be retried" : "Not licensed by the store", null);
	}

	@Override
	public void applicationError(int errorCode) {
		expiration = -3L;
		report("Store license check error " + errorCode, null);
	}

	private void report(String detail, Throwable error) {
		log.info("LVL result %d: %s", expiration, detail);

		// Null after release, so a late callback is only logged.
		if (listener != null) {
			listener.onResult(this, detail, error);
		}
	}

	@Override
	public int getType() {
		return 'O';
	}

	@Override
	public long getExpiration() {
		return expiration;
	}

	@Override
	public Object get() {
		return null;
	}

	@Override
	public void set(Object value) {
	}

	/** Sets the license back to unchecked. */
	public void resetLicense() {
		// Leaves the checker in place, so the next validate reuses it.
		expiration = -1L;
	}

	public void setExpirationDate(long expiration) {
		this.expiration = expiration;
	}

	@Override
	public void release() {
		if (checker != null) {
			// Clearing the field makes the next validate after release build a new checker.
			checker.onDestroy();
			checker = null;
		}
		listener = null;
	}
}
