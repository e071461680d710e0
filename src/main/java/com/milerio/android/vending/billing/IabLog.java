package com.milerio.android.vending.billing;

import com.milerio.commons.logger.Logger;

/**
 * The module logger instance.
 *
 */
class IabLog {

	/**
	 * Shares the environment logger so all billing output goes to one log tag.
	 */
	protected static Logger LOG = IabEnvironment.LOG;
}
