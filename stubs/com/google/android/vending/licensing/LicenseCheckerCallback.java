// Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback of the app store's
// licensing library (LVL), which no registry serves: receives the answer of a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    /** Access allowed; reason is a {@link Policy} code. */
    void allow(int reason);

    /** Access refused; reason is {@link Policy#NOT_LICENSED} or {@link Policy#RETRY}. */
    void dontAllow(int reason);

    /** The check could not be made (wrong package, key, permission, ...). */
    void applicationError(int errorCode);
}
