/*
 * Obtains a MOAS license key in one of two ways: from a local license file at construction, or by
 * a background server request when no key is held but an activation key is. Validation is then
 * handed to the MoasLicense specification. The activation key persists in a private
 * SharedPreferences file. The expiration field overrides the specification's: setActivationKey
 * clears it, resetLicense sets -1, and a failed request sets -2. Results always reach the caller's
 * listener with this object as the license.
 */
package com.milerio.android.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.license.core.License;
import app.license.core.LicenseListener;
import app.license.LicenseException;
import app.license.LicenseFile;
import app.license.MoasLicense;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.io.IOException;

/**
 * MOAS license: the license key is read from the license file or, with the activation key the
 * user entered, requested from the license server; then it is validated by the MOAS
 * specification. Kind 'F' (file) or 'M' (server).
 */
public class AcquisitionMoasLicense implements License {

	/** Default Logger */
	protected static Logger log = LoggerRegistry.getLogger("AcquisitionMoasLicense");

	/** Address of the license server */
	private String serverUrl;

	/** The license file */
	private LicenseFile cache;

	/** MOAS license specification, holds and validates the license key */
	private MoasLicense specification;

	/** Keeps the activation key */
	private SharedPreferences preferences;

	/** Activation key sent to the server, null if none was entered */
	private String activationKey;

	/** Expiration set by reset, expire or a failed request; null to use the specification's */
	private Long expiration;

	public AcquisitionMoasLicense(Context context, String serverUrl, LicenseFile cache, MoasLicense specification) {
		this.serverUrl = serverUrl;
		this.cache = cache;
		this.specification = specification;
		// The file name is the package name plus a fixed suffix, so the activation key is read
		// back on the next start.
		this.preferences = context.getSharedPreferences(context.getPackageName() + ".moas_license", Context.MODE_PRIVATE);
		this.activationKey = preferences.getString("activationKey", null);
		this.expiration = null;

		if ((cache != null) && cache.isLicensed()) {
			try {
				// A failed synchronize is only logged, and the key is still loaded from the file
				// below.
				cache.synchronize();
			} catch (IOException e) {
				log.error("Cannot copy license file %s", e, cache.getFileName());
			}
			specification.loadLicenseKeyFromFile(cache);
		}
	}

	/** True if no license key can be had without an activation key. */
	public boolean isActivationKeyNeeded() {
		return activationKey == null;
	}

	/** Sets the activation key; a new key replaces the license key, which the server then sends. */
	public void setActivationKey(String key) {
		activationKey = key;
		expiration = null;
		if (key != null) {
			// Clearing the license key makes isRequestNeeded true, so the next validate asks the
			// server with the new key. A null key keeps the current license key.
			specification.setLicenseKey(null);
		}
		// apply() writes to disk without blocking the caller.
		preferences.edit().putString("activationKey", key).apply();
	}

	/** Forgets activation key and license key; the license is to be validated again. */
	public void resetLicense() {
		setActivationKey(null);
		specification.setLicenseKey(null);
		// Must come after setActivationKey, which sets expiration back to null.
		expiration = -1L;
	}

	public void setExpirationDate(long expiration) {
		this.expiration = expiration;
	}

	private boolean isRequestNeeded() {
		return (specification.get() == null) && (activationKey != null);
	}

	@Override
	public boolean validate(final LicenseListener listener) {
		// Rewraps the listener so the reported license is this object rather than the
		// specification.
		final LicenseListener result = (license, detail, error) -> listener.onResult(AcquisitionMoasLicense.this, detail, error);

		if (!isRequestNeeded()) {
			return specification.validate(result);
		}

		// The server is asked on a thread of its own; the result is validated on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Captured now, so a key set while the request runs does not change what is sent.
		final String key = activationKey;
		new Thread(() -> {
			try {
				specification.fetchLicenseKey(serverUrl, key, null, null, null, null, null);
				handler.post(() -> specification.validate(result));
			} catch (Exception e) {
				final String detail = (e instanceof LicenseException) ? ((LicenseException) e).getDisplayMessage() : e.getMessage();
				handler.post(() -> {
					// Set on the main thread together with the listener call, so getExpiration
					// already reads -2 when the listener runs.
					expiration = -2L;
					listener.onResult(AcquisitionMoasLicense.this, detail, e);
				});
			}
		}, "MOAS license request").start();

		return true;
	}

	@Override
	public int getType() {
		return specification.getType();
	}

	@Override
	public long getExpiration() {
		// Example: after setActivationKey with a new key, expiration is null and the license key
		// is cleared, so this returns -1 until a fetched key validates.
		if (expiration != null) {
			return expiration;
		}
		// A key still to be requested needs validation.
		return isRequestNeeded() ? -1L : specification.getExpiration();
	}

	@Override
	public Object get() {
		return specification.get();
	}

	@Override
	public void set(Object value) {
		// Any value other than a String or null throws ClassCastException.
		setActivationKey((String) value);
	}

	@Override
	public void release() {
		specification.release();
	}
}
