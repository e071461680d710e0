package com.milerio.android.vending.billing;

/** Utility class to manage complete License Details. */
class LicenseDetails {

    /** Device Id (if MOAS) or null. */
    String deviceId;

    /** Activation Code (if MOAS) or null. */
    String code;

    /** License Payload (if MOAS) or null. */
    String payload;

    /** License Signature (if MOAS) or null. */
    String signature;

    /** License Expiration (if MOAS) or null. */
    Long expiration;

    /** Account Id (if MOAS) or null. */
    String account;

    /**
     * Every field starts as null, meaning not available.
     */
    LicenseDetails() {
        deviceId = null;
        code = null;
        payload = null;
        signature = null;
        expiration = null;
        account = null;
    }

};
