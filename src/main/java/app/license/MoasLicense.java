/*
 * Holds a license key obtained either from the activation server or from a license file and checks
 * it through a LicenseValidator, reporting each outcome to a LicenseListener. expiration doubles
 * as a status: -2 means no key or a failed check, -1 a key set but unchecked, -3 validate called
 * with no key, otherwise the validator's result. fetchLicenseKey and loadLicenseKeyFromFile set
 * the key through setLicenseKey, which resets expiration, and record the source in code, which
 * getType returns. The server client is created on the first fetch and kept until release.
 */
package app.license;

import app.license.core.License;
import app.license.core.LicenseListener;

import io.info.StringFormatter;

import com.milerio.android.TApplication;
import com.milerio.commons.logger.Logger;

import io.info.FileInfo;

public class MoasLicense implements License {
	private Logger logger;

	private String licenseKey;

	private String serverMessage;

	private String productSpec;

	private String extraData;

	private long expiration;

	private TApplication application;

	private LicenseServerClient server;

	private LicenseValidator validator;

	/**
	 * 'M' (77) after construction or a server fetch, 'F' (70) after a file load.
	 */
	private int code;

	public MoasLicense(TApplication application, Logger logger) {
		if (this.logger != null) {
			this.logger.fatal("LIC: MOASLicense");
		}
		this.application = application;
		this.logger = logger;

		expiration = -2;
		serverMessage = licenseKey = extraData = productSpec = null;
		server = null;
		validator = null;

		code = 'M';
	}

	public void setLicenseKey(String key) {
		licenseKey = key;
		// Any new key forces the next validate to run the validator again, since only a positive
		// expiration is treated as cached.
		expiration = (licenseKey == null) ? -2 : -1;

		if (logger != null) {
			logger.fatal("LIC: MOASLicense.set: licenseKey='%s'",
					licenseKey == null ? null : "***");
		}
		if (logger != null) {
			logger.fatal("LIC: MOASLicense.set: expirationDate='%d'", expiration);
		}
	}

	public void setProductSpec(String sId) {
		productSpec = sId;
	}

	public void setExtraData(String sId) {
		extraData = sId;
	}

	public FileInfo getApplication() {
		return application;
	}

	public String getProductSpec() {
		return productSpec;
	}

	public String getExtraData() {
		return extraData;
	}

	@Override
	public Object get() {
		return licenseKey;
	}

	@Override
	public void set(Object param) {
		setLicenseKey((String) param);
	}

	@Override
	public String toString() {
		return StringFormatter.builder("MOAS{").append(expiration)
				.append(licenseKey).append("}").toString();
	}

	/**
	 * Validates the license key and notifies the callback.
	 * 
	 * @param callbackUI
	 * 
	 * @return false - if no license key is set, otherwise true
	 */
	@Override
	public boolean validate(LicenseListener callbackUI) {

		// A positive expiration means an earlier check succeeded, and that result is reused. Zero
		// is not cached, so a result of 0 is revalidated on each call.
		if (expiration > 0) {
			callbackUI.onResult(this, "Cached license", null);
			return true;
		}
		if (licenseKey == null) {
			expiration = -3;

			if (logger != null) {
				logger.fatal("LIC: MOASLicense.validate: licenseKey='null'");
			}
			if (logger != null) {
				logger.fatal("LIC: MOASLicense.validate: expirationDate='%d'",
						expiration);
			}

			callbackUI.onResult(this, "No license key", null);
			return false;
		}

		try {
			// Configure validator
			boolean isMoas = ((productSpec != null) && (productSpec.length() > 0));
			// A non-empty productSpec turns key-type use off; this replaces any configuration set
			// by loadLicenseKeyFromFile.
			configureValidator(extraData, productSpec, !isMoas);

			expiration = validator.validateKey(licenseKey);

			if (logger != null) {
				logger.fatal("LIC: MOASLicense.validate: licenseKey='%s'", "***");
			}
			
			if (logger != null) {
				logger.fatal("LIC: MOASLicense.validate: expirationDate='%d'", expiration);
			}

			String sMessage;
			// Only a negative validator result counts as invalid, so 0 is reported as valid, with
			// the server's settings text when one was fetched.
			if (expiration < 0) {
				sMessage = "Invalid MOAS license key";
			} else {
				sMessage = serverMessage != null ? serverMessage
						: "Valid MOAS license key";
			}

			callbackUI.onResult(this, sMessage, null);
		} catch (Throwable e) {
			expiration = -2;

			if (logger != null) {
				logger.fatal("LIC: MOASLicense.validate(Throwable): expirationDate='%d'", expiration);
			}

			callbackUI.onResult(this, "Error while validating the license key",
					e);
		}

		return true;
	}

	/**
	 * Requests a license key from the activation server.
	 * 
	 * @return license key received from the server
	 * @throws LicenseException if the request fails or is rejected
	 */
	public String fetchLicenseKey(String server, String stage,
			String licensee, String licensee2, String userId, String settings,
			String activationCode) throws LicenseException {

		this.code = 'M';

		// The client is reused across fetches until release closes it.
		if (this.server == null) {
			this.server = new LicenseServerClient(application);
		}

		RequestUrl request = this.server.getDigest().createRequest(stage,
				licensee, licensee2, userId, settings, activationCode);
		// request throws an undeclared LicenseException on a communication failure or a missing
		// reply.
		ServerReply response = this.server.request(server, request);

		// The server's message becomes the exception's detail, so getDisplayMessage shows it.
		if (response instanceof RejectedResponse) {
			throw new LicenseException("Request rejected by server",
					((ServerMessage) response).getMessage());
		}
		// Any other reply is treated as a LicenseResponse. Its settings become the message
		// validate reports, and its system id becomes extraData.
		LicenseResponse licence = (LicenseResponse) response;
		serverMessage = licence.getSettings();
		extraData = licence.getSystemId();
		setLicenseKey(licence.getKey());

		return licenseKey;
	}

	/**
	 * @param licenseFile
	 * @return license key if read from given moas license file, otherwise null
	 */
	public String loadLicenseKeyFromFile(LicenseFile licenseFile) {
		this.code = 'F';
		String key = licenseFile.loadLicenseKey();

		if (logger != null) {
			logger.fatal(
					"LIC: MOASLicense.loadLicenseKeyFromFile: license key ='%s'",
					key);
		}

		if (key == null) {
			if (logger != null) {
				logger.fatal(
						"LIC: MOASLicense.loadLicenseKeyFromFile: Error='%s'",
						licenseFile.getFilePath());
			}
		}
		// These fields are set even when key is null; the stored null key then makes the next
		// validate return false.
		extraData = licenseFile.getLicenseDevice();
		productSpec = licenseFile.getLicenseeId();

		configureValidator(extraData, productSpec, licenseFile
				.isLicenseValid());

		setLicenseKey(key);

		return licenseKey;
	}

	private void configureValidator(String extraData, String productSpec,
			boolean isLicenseeId) {
		// The validator is created once and reconfigured in place on each call.
		if (validator == null) {
			this.validator = new LicenseValidator(application, logger);
		}
		this.validator.setKeyType(extraData);
		this.validator.setCustomUsedId(productSpec);
		this.validator.setUseKeyType(isLicenseeId);

	}

	@Override
	public int getType() {
		return code;
	}

	@Override
	public long getExpiration() {
		return expiration;
	}

	@Override
	public void release() {
		if (this.server != null) {
			this.server.close();
		}
		this.server = null;
	}
	
}// MOASLicense
