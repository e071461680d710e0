package com.milerio.android.license;

import android.content.Context;

import app.license.core.FixedLicense;
import app.license.core.License;
import app.license.core.LicenseListener;
import app.license.core.NoLicense;
import app.license.LicenseFile;
import app.license.MoasLicense;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * License handling for Android. Delegating to MOAS and LVL.
 */
public class AndroidLicense implements License {
	static {
		new FixedLicense(79, 0L);
	}

	/** Default Logger */
	protected static Logger log = LoggerRegistry.getLogger("AndroidLicense");
	
	/** Context needed for LVL */
	private Context context;
	
	/** MOAS licensing */
	private AcquisitionMoasLicense moas;
	
	/** LVL */
	private AndroidLVLicense androidLicense;
	
	/** Delegate */
	private License delegate;

	/** optional detail text to return in next onResult() callback */
	private String pendingDetail;
	

	/**
	 * Instantiates a new android license.
	 *
	 * @param context Context
	 * @param licenseKey the license key
	 * @param specification the MOAS license specification
	 * @param serverUrl the server url
	 * @param cacheFile the cache file
	 */
	public AndroidLicense(Context context, String licenseKey, MoasLicense specification, String serverUrl, LicenseFile cacheFile) {
		// Every field is reset here, so the branches below only have to set what they use.
		this.context = context;
		delegate = null;
		moas = null;
		androidLicense = null;
		pendingDetail = null;
		
		// A package name ending in ".demo" selects NoLicense. LVL and MOAS then stay null, so the
		// reset and expire commands in set() have nothing to act on.
		if (context.getPackageName().endsWith(".demo")) {
			/*************************************/
			/** DEMO -> NO LICENSE NEEDED/USED **/
			/*************************************/
			
			moas = null;
			delegate = new NoLicense(68);

			log.fatal("LIC: AndroidLicense - DEMO!");
		}
		else { /* FULL VERSION/NOT DEMO */
			// LVL is the fallback delegate. MOAS replaces it only when it already holds a value or
			// needs no activation key.
			androidLicense = new AndroidLVLicense(this.context, licenseKey);
			delegate = androidLicense;
			
			if (specification != null) {
				moas = new AcquisitionMoasLicense(context, serverUrl, cacheFile, specification);

				if ((moas.get() != null) || !moas.isActivationKeyNeeded()) {

					delegate = moas;

					log.fatal("LIC: AndroidLicense - MOAS license!");
				} else { /* activation Key NULL */
					log.fatal("LIC: AndroidLicense - activation key null!");
				}
			} else { /* moasSpecification NULL */
				log.fatal("LIC: AndroidLicense - MOAS is null!");
			}
		}
		
		log.info("Android license internal: %s", delegate.toString());
	}
	
	@Override
	public boolean validate(final LicenseListener listener) {
		log.fatal("LIC: AndroidLicense.validate - IN");
		
		/* RESET active/validate licenses, set internally timestamp(0) and startValidation triggered up to here against nasty acquisition */
		if (pendingDetail != null) {
			// A pending detail is reported once, synchronously, instead of running the delegate.
			// It returns true as if validation had started, and clearing it makes the next call
			// validate for real.
			log.fatal("LIC: AndroidLicense.validate - detail command set");
			
			listener.onResult(this, pendingDetail, null);
			pendingDetail = null;
			
			return true;
		}
		else {
			log.info("Start validation of %s", delegate.toString());
			
			log.fatal("LIC: AndroidLicense.validate - validating");
			
			// Listeners always receive this wrapper rather than the inner delegate, so callers
			// comparing or releasing the license see one object.
			return delegate.validate((license, detail, error) -> listener.onResult(AndroidLicense.this, detail, error));
		}
	}
	
	@Override
	public int getType() {
		return delegate.getType();
	}
	
	@Override
	public long getExpiration() {
		return delegate.getExpiration();
	}
	
	@Override
	public Object get() {
		// Throws ClassCastException if the delegate returns a value that is not a String.
		return (String) delegate.get();
	}
	
	@Override
	public void set(final Object spec) {
		// A non-String spec throws ClassCastException here. LicenseInfo.setLicenseData catches
		// exceptions from set().
		String specStr = (String)spec;
				
		if (delegate instanceof NoLicense) { /* DEMO */
			pendingDetail = null;
			
			log.fatal("LIC: AndroidLicense.set - DEMO");
		}
		else if ((specStr != null) && specStr.equalsIgnoreCase("REMOVE")) {
			/* RESET active license, set internally timestamp(0) and startValidation triggered up to here against nasty acquisition */
			pendingDetail = "License is reset by user"; 
	
			/* RESET LVL */
			if (androidLicense != null) {
				// Both sources are reset, but the delegate is not changed. The next validate()
				// reports the pending detail first.
				androidLicense.resetLicense();
			}
	
			/* RESET MOAS */
			if (moas != null) {
				moas.resetLicense();
			}
	
			log.fatal("LIC: AndroidLicense.set - RESET LICENSE");
		}
		else if ((specStr != null) && specStr.equalsIgnoreCase("EXPIRED")) {
			/* EXPIRED license, set internally timestamp to the year 2000 and startValidation triggered up to here against nasty acquisition */
			pendingDetail = "License is expired by user"; 
	
			// Only the year is moved, so month, day and time are kept and the timestamp is always
			// in the past.
			Calendar timestamp = GregorianCalendar.getInstance();
			timestamp.set(Calendar.YEAR, 2000);
	
			if (androidLicense != null) {
				androidLicense.setExpirationDate(timestamp.getTimeInMillis());
			}
	
			if (moas != null) {
				moas.setExpirationDate(timestamp.getTimeInMillis());
			}
	
			log.fatal("LIC: AndroidLicense.set - LICENSE EXPIRED");
		}
		else {
			pendingDetail = null;
			
			String activationKey = specStr;
			// An empty key counts as no key, so MOAS is chosen only if it needs none.
			if ((activationKey != null) && (activationKey.length() == 0)) { 
				activationKey = null;
			} 

			/* LVL default */
			delegate = androidLicense;

			if (moas != null) {
				moas.setActivationKey(activationKey);
				
				// Same selection rule as the constructor, except that the new key decides instead
				// of moas.get().
				if ((activationKey != null) || !moas.isActivationKeyNeeded()) {
					delegate = moas;	

					log.fatal("LIC: AndroidLicense.set - MOAS license!");
				} else { /* activation Key NULL */
					log.fatal("LIC: AndroidLicense.set - activation key null!");
				}
			} else { /* moasSpecification NULL */
				log.fatal("LIC: AndroidLicense.set - MOAS is null!");
			}
				
			log.info("AndroidLicense set %s", delegate.toString());
		}
	}
	
	@Override
	public String toString() {
		return "Android license (" + delegate + (moas == null ? " no":" with") + " MOAS: " + getExpiration() + ")";
	}

	@Override
	public void release() {
		// A second call does nothing because the delegate is cleared.
		if (delegate != null) {
			delegate.release();
			delegate = null;
		}
	}
	
	/**
	 * Matches exactly, case-sensitively, the text set by the "REMOVE" command.
	 */
	public static boolean isResetMessage(final String detail) {
		return (detail != null) && detail.equals("License is reset by user");
	}
}
