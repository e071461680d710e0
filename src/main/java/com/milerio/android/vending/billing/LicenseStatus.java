package com.milerio.android.vending.billing;

/** Indicates the status of the stored license data. */
public enum LicenseStatus {

    /** LicenseInfo object is not valid. */
    NotInit,

    /**
     * LicenseInfo object cannot be validated because it was restored from cache and
     * the cached data was never validated.
     */
    CannotValidate,

    /**
     * LicenseInfo object is in validation state. Please wait for the completion of
     * the validation process.
     */
    Validating,

    /**
     * LicenseInfo object data is invalid. A valid license is missing for Google
     * Play. You can read the error property for the validation error report.
     */
    Invalid,

    /** Validation was OK but the license is nearly expired. */
    NearlyExpired,

    /**
     * Validation was OK but the license is expired. New activation is needed. You
     * can read the error property to understand the reason.
     */
    Expired,

    /** LicenseInfo object stores a Valid license. */
    Valid
};
