package com.milerio.android.vending.billing;

/**
 * Informational enumeration that represents the source of the stored license
 * data.
 */
public enum LicenseSource {

    /** LicenseInfo instance does not carry an initialized license. */
    NotInit,

    /**
     * Stored data comes from the synchronization process with Google Play (license
     * file in the Developer Console).
     */
    LicenseFile,

    /** Stored data is manually entered by the user in Settings. */
    ActivationFile,

    /** Stored data is entered by the user with the activation request dialog. */
    Manual;

}
