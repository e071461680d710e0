package com.milerio.android.vending.billing;

/** Temporal Container that stores details and result for each License. */
class LicenseHolder { // Transfer Object

    /** Result slot for this License. */
    DefaultLicenseResult result;

    /** License Details slot for this License. */
    LicenseDetails details;

    /**
     * Both slots start empty and are filled later.
     */
    LicenseHolder() {
        result = null;
        details = null;
    }

};
