/*
 * Result slot with a request state that starts as NoConnection and a message that starts null;
 * with no setters here, both change only by direct field writes inside the package.
 */
package com.milerio.android.vending.billing;

/** Default internal implementation of BillingCallback. */
class DefaultLicenseResult implements BillingCallback {

    RequestState state = RequestState.NoConnection;

    String message = null;

    public RequestState getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

}
