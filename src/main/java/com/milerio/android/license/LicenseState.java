package com.milerio.android.license;

/** Possible states of validation process */
enum LicenseState {
    /** License is valid */
    VALID,
    /** Validation is running */
    VALIDATING,
    /** License was expired */
    EXPIRED,
    /** License is missing */
    MISSING,
    /** Unchecked license */
    UNCHECKED,
    /** Error occurred during the validation */
    ERROR;
}
