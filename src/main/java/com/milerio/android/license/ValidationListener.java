package com.milerio.android.license;

/**
 * Notifies if any changes in the license state.
 * 
 */
public interface ValidationListener {

	/** State Valid or Expired code.*/
	int CODE_INFO = 0;
	/** Detail error to found a Valid or Expired license.*/
	int CODE_ERROR = 1;
	/** Very detailed description, the license can't be acquired.*/
	int CODE_INVALID_HARD = 2;
	/** The License tool error is tolerable, don't show message about license validation.*/
	int CODE_INVALID_SOFT = 3;

	/**
	 * Notifies the license state.
	 * @param storeKind store kind
	 * @param code see CODE_* constants
	 * @param detail code associated information
	 * @param ex exception
	 */
	void onValidationResult(int storeKind, int code, String detail, Throwable ex);

}
