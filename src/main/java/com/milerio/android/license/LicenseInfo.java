package com.milerio.android.license;

import app.license.core.License;
import app.license.core.LicenseListener;
import app.license.core.NoLicense;
import app.license.LicenseFile;
import app.license.MoasLicense;

import com.milerio.android.TApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.Calendar;

public class LicenseInfo {
	/** Logger */
	protected static Logger log = LoggerRegistry.getLogger("TEC-IT LicenseInfo");

	public static final long MAX_EXPIRY_TIME;

	/**
	 * null means never validated. -1 means validation is needed, 0 means validation is running,
	 * and a positive value is an expiry time in milliseconds.
	 */
	Long expiration;
	String detail;
	LicenseListener listener;
	com.milerio.android.vending.billing.MoasLicense billingLicense;

	/** remember timestamp for last acquisition to avoid nasty endless startValidation loops up to massive app launch problems */
	private long lastAcquisitionTime;

	private int licenseKind;
	private TApplication app;
	private String licenseFile;

	static {
		Calendar expiryTime = Calendar.getInstance();
		expiryTime.clear();
		expiryTime.set(2099, Calendar.DECEMBER, 31);
		// clear() zeroes the time fields, so this is midnight at the start of 31 December 2099 in
		// the default time zone.
		MAX_EXPIRY_TIME = expiryTime.getTimeInMillis();
	}


	public LicenseInfo(TApplication app) {
		this.app = app;
		this.licenseFile = app.getString(R.string.commons_MOAS_licenseFile);
		log.fatal("LIC: LicenseInfo: m_sLicenseFile set to '%s'", this.licenseFile);

		expiration = null;
		detail = null;
		listener = null;
		billingLicense = null;

		lastAcquisitionTime = 0;
		licenseKind = -1;
	}

	public TApplication getApplication() {
		return app;
	}

	public String getDetail() {
		return (detail == null) ?
				"" :
				detail;
	}

	public com.milerio.android.vending.billing.MoasLicense getBillingLicense() {
		// The license is recreated when detached. The base implementation returns null, so
		// getOrCreateLicense then builds a new license on every call.
		if (billingLicense == null || billingLicense.isDetached()) {
			billingLicense = createBillingLicense();
		}
		return billingLicense;
	}

	public int getLicenseKind() {
		return licenseKind;
	}

	public LicenseStatus getState() {
		return stateOf(getExpiration());
	}

	public boolean isBillingEnabled() {
		// True only in the demo app and when the current kind is not 66.
		return licenseKind != 66
				&& app.isDemo();
	}


	// -------------------------------- Methods ------------------------------//

	/**
	 * Start the validation.
	 * Get and validate the available license.
	 */
	public boolean startValidation()
	{
		License license = getOrCreateLicense();
		return validateLicense(license);
	}

	protected boolean validateLicense(final License license)
	{
		/* start listening to purchase results */
		if (license instanceof com.milerio.android.vending.billing.MoasLicense) {
			billingLicense = ((com.milerio.android.vending.billing.MoasLicense) license);
		}

		/* Set a provisional kind */
		licenseKind = license.getType();

		/* Always set expiration until end validation */
		expiration = license.getExpiration();

		final boolean started;
		// Validation starts only when the license reports -1; any other value is taken as final
		// and no callback follows. Setting 0 first makes reads during validation report
		// VALIDATING, and -1 is restored if the start fails.
		if (this.expiration == -1L) {
			this.expiration = 0L;

			started = license.validate(new ValidationEndCallback(this,this, null));

			if (!started) {
				LicenseInfo.log.warn("License validation for "+license+" not started!");

				this.expiration = -1L;
			}
			else if (LicenseInfo.log.isEnabled()) {
				LicenseInfo.log.warn("License validation started");
			}
		} else {
			started = false;
		}

		/* dispose license if not needed */
		if (!started && this.billingLicense != license) {
			license.release();
		}

		return started;

	}

	/**
	 * Gets the expiration time (real or infinite) of application license.
	 * If expiration date is not yet set (i.e. value is set to <code>null</code>),
	 * try to start validation
	 * 
	 * @return the expiration time in milliseconds (since Jan 1 1970) or a non-positive status value
	 */
	public long getExpiration() {
		if (expiration == null) {
			startValidation();
		}
		else if (expiration > 5000L && expiration < System.currentTimeMillis()){
			long currentTime = System.currentTimeMillis();
			/* Check last acquisition time: if less than 1 hour keep last expiration value (up to the app isn't frozen for hours) */
			boolean asyncEndCheckExpired = (currentTime-lastAcquisitionTime > 3600000L);
			if (asyncEndCheckExpired){
				lastAcquisitionTime = currentTime;
				/* there is MAX 1 acquisition triggered every hour */
				LicenseInfo.log.warn("Starting license acquisition procedure...");
				startValidation();
			}
		}
		return expiration;
	}


	public boolean setLicenseData(String data) {

		License license = getOrCreateLicense();

		if (data != null) {
			try {
				// -1 is set before set() so that validateLicense below will accept the license
				// state.
				this.expiration = -1L;
				license.set(data);
			}catch(Exception ex) {
				this.expiration = -3L;

				LicenseInfo.log.error("License validation error while setting data", ex);

				if (listener != null) {
					// The global listener hears about the failure directly, because no validation
					// callback reports it.
					listener.onResult(license, "Error while setting data", ex);
				}
			}
		}

		return validateLicense(license);
	}


	protected License getOrCreateLicense() {
		// A billing license takes precedence. Otherwise a new license object is built on each
		// call, and callers release it.
		License license = getBillingLicense();

		if (license == null) {
			if (this.app.isDemo()) {
				license = new NoLicense(68);
			} else {

				MoasLicense billingS = new MoasLicense(this.app, LicenseInfo.log);

				LicenseInfo.log.fatal("LIC: TApplication.createDefaultLicense: Create new Android License");

				license = new AndroidLicense(
						this.app,
						this.app.decryptScanData(),
						billingS,
						this.app.getString(R.string.commons_MOAS_server_url),
						LicenseFile.open(this.app,this.licenseFile, LicenseInfo.log)
						);
			}
		}

		return license;
	}


	public static boolean isUsable(long expiration) {

		LicenseStatus s = stateOf(expiration);
				return s != LicenseStatus.MISSING && s != LicenseStatus.VALIDATING;
	}


	protected boolean applyLicense(final License license)
	{
		/* A missing upgrade in-app billing license does not replace a usable one */
		boolean newValidLicense = stateOf(license.getExpiration()) != LicenseStatus.MISSING;
		boolean skipInAppBilling = false;
		boolean oldUsableLicense = isUsable(this.expiration);

		// A new license of kind 66 that is MISSING never overwrites a usable state. It is reported
		// as ignored by returning false.
		if (!newValidLicense && oldUsableLicense && license.getType()==66) {
			LicenseInfo.log.info("Ignoring the upgrade in-app billing wrong license");
			skipInAppBilling = true;
		}
		else { /* keep license info */
			/* Store the license kind and the expiration */
			this.licenseKind = license.getType();
			this.expiration = license.getExpiration();

			LicenseInfo.log.info("License expiration: %d", this.expiration);
		}

		return !skipInAppBilling;
	}


	public void setListener(LicenseListener listener) {
		this.listener = listener;
	}

	public static LicenseStatus stateOf(long expiration){
		LicenseStatus s = LicenseStatus.MISSING;
		// Examples: -2 gives MISSING, 0 gives VALIDATING, and the current time plus one day gives
		// VALID.
		if (expiration < 0L) {
			s = LicenseStatus.MISSING;
		}
		else if (expiration == 0L) {
			s = LicenseStatus.VALIDATING;
		}
		else if (expiration >= System.currentTimeMillis()) {
			s = LicenseStatus.VALID;
		}
		else {
			s = LicenseStatus.EXPIRED;
		}
		return s;
	}

	public static boolean isValid(long expiration) {
		return stateOf(expiration)==LicenseStatus.VALID;
	}

	/* to be overridden by subclasses */
	protected com.milerio.android.vending.billing.MoasLicense createBillingLicense() {
		return null;
	}
}
