package com.milerio.android.vending.billing;

/**
 * Interface to permit Billing events to be traced (i.e. Report to
 * user)
 * 
 */
public interface BillingListener {

	/**
	 * Indicates a connection error has occurred.
	 * 
	 * @param message
	 *            reported error
	 */
	void onError(String message);

	/**
	 * Indicates that an event has occurred.
	 * 
	 * @param event
	 *            what happened
	 */
	void onEvent(BillingEvent2 event);

}
