package com.milerio.android.license;

import android.os.Handler;
import android.os.Message;

import app.license.core.License;
import app.license.core.LicenseListener;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

/**
 * The Class LicenseValidationHandler notifies of any changes
 * in the license and the state of validation.
 * 
 */
public class LicenseValidationHandler extends Handler implements LicenseListener {

	/** Logger*/
	private static Logger logger = LoggerRegistry.getLogger("LicenseValidationHandler");

	/** Notifies License associated changes. */
	private ValidationListener listener;

	/** Dispose after use. */
	private boolean disposeAfterUse;

	/**
	 * Instantiates a new license validation handler.
	 *
	 * @param disposeAfterUse dispose the license after use, so that validation can be restarted later
	 */
	public LicenseValidationHandler(boolean disposeAfterUse) {
		this.disposeAfterUse = disposeAfterUse;
	}

	/**
	 * Sets the listener.
	 * @param listener the new listener
	 */
	public void setListener(ValidationListener listener) {
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		// The field is copied once so a concurrent setListener cannot change it halfway through
		// dispatch.
		final ValidationListener listener = this.listener;
		int licenseKind = msg.arg1;

		if (listener == null) {
			logger.warn("No license validation listener");

			return;
		}

		// Unknown codes are dropped without notice.
		switch (msg.what) {
		case ValidationListener.CODE_INFO:
			listener.onValidationResult(licenseKind, ValidationListener.CODE_INFO, (String) msg.obj, null);
			break;

		case ValidationListener.CODE_ERROR:
			String errorDetail;
			Throwable ex = null;

			if (msg.obj == null) {
				errorDetail = "No detail";
			} else if (msg.obj instanceof Throwable) {
				ex = (Throwable) msg.obj;
				// The detail can be null when the exception has no message.
				errorDetail = ex.getMessage();
			} else {
				errorDetail = msg.obj.toString();
			}

			listener.onValidationResult(licenseKind, ValidationListener.CODE_ERROR, errorDetail, ex);
			break;

		case ValidationListener.CODE_INVALID_HARD: /* Very detailed description, like LVL statuses and not only 'invalid' */
			listener.onValidationResult(licenseKind, ValidationListener.CODE_INVALID_HARD, (String) msg.obj, null);
			break;

		case ValidationListener.CODE_INVALID_SOFT: /* The License tool error is tolerable, don't show message about license validation */
			listener.onValidationResult(licenseKind, ValidationListener.CODE_INVALID_SOFT, (String) msg.obj, null);
			break;

		default:
			/* do nothing */
		}
	}

	@Override
	public void onResult(License license, String detail, Throwable ex) {
		Message msg;
		int operation;
		long expiration;

		expiration = license.getExpiration();
		// Any positive value is sent as CODE_INFO, including a past date. -2 and -1 are sent as
		// invalid, and 0 and other negatives as CODE_ERROR.
		if (expiration > 0) { /* VALID */
			operation = ValidationListener.CODE_INFO;
			msg = obtainMessage(operation);

			msg.arg1 = license.getType();
			msg.obj = detail;
		} 
		else if (expiration == -2L) { /* INVALID LICENSE */
			operation = ValidationListener.CODE_INVALID_HARD;
			msg = obtainMessage(operation);

			msg.arg1 = license.getType(); /* KIND */
			msg.obj = detail;
		} 
		else if (expiration == -1L) { /* RESET/EXPIRED LICENSE */
			// Only a user reset is soft, so the UI stays quiet. An expired or other -1 result
			// counts as hard.
			operation = AndroidLicense.isResetMessage(detail) ? ValidationListener.CODE_INVALID_SOFT : ValidationListener.CODE_INVALID_HARD;
			msg = obtainMessage(operation);

			msg.arg1 = license.getType(); /* KIND */
			msg.obj = detail;			
		} else { /* ERROR */
			operation = ValidationListener.CODE_ERROR;
			msg = obtainMessage(operation);
			msg.arg1 = license.getType();		    
			msg.obj = detail;
		}

		// handleMessage runs on this handler's looper, not on the calling thread. Type and detail
		// are copied into the message before the license may be released below.
		msg.sendToTarget();

		if (ex != null) {
			logger.error("License validation exception: %s", ex, detail);
		}

		// Releasing allows a later validation to start with a fresh license.
		if (disposeAfterUse) {        
			logger.warn("disposing license %s", license.toString());
			license.release();
		}
	}
}
