/*
 * Builds an immutable-looking snapshot of one license, its source, value and expiration, plus the
 * request result, and derives a LicenseStatus from them once at creation. The factories create()
 * and createValidating() run computeStatus() right after construction, so status is fixed from
 * then on; the public no-argument constructor skips it and leaves NotInit. isValid() accepts both
 * Valid and NearlyExpired. The copy constructor duplicates every field, status included, and
 * shares the same license and result objects.
 */
package com.milerio.android.vending.billing;

import android.text.TextUtils;

import app.license.core.License;

/**
 * Container that represents one license related information and the necessary
 * stuff to validate it.
 * 
 */
@SuppressWarnings("WeakerAccess")
public class LicenseInfo {

    /** The actual license. */
    private License license;

    /** Source of the license. See LicenseSource. */
    private LicenseSource source;

    /** Value (if constructed when validation ends). */
    private String value;

    /** Expiration. -1 means non-expiring. */
    private long expiration;

    /** Validation result (if constructed when validation ends). */
    private BillingCallback result;

    /** Source text (if any). */
    private String sourceText;

    /** Status. See LicenseStatus. */
    private LicenseStatus status;

    /** Validation in progress. */
    private boolean validating;

    public LicenseInfo() {
        this.license = null;
        this.source = LicenseSource.NotInit;
        this.value = null;
        this.expiration = -1;
        this.result = null;
        this.sourceText = null;

        this.status = LicenseStatus.NotInit;
    }

    static LicenseInfo createValidating(BillingCallback result) {
        LicenseInfo created = new LicenseInfo(result);
        created.status = created.computeStatus();
        return created;
    }

    /**
     * Checks run in priority order: an in-progress validation wins, then a missing license or
     * value with a result message, and only then the expiration state.
     */
    private LicenseStatus computeStatus() {
        LicenseStatus licenseStatus;

        // Only createValidating() sets this flag, so only those instances report Validating here.
        if (validating) {
            licenseStatus = LicenseStatus.Validating;

        } else if (((license == null) || (TextUtils.isEmpty(value)))
                && !TextUtils.isEmpty(((DefaultLicenseResult) this.result).getMessage())) {
            // No license value but a result message: derive the status from the request state
            RequestState state = ((DefaultLicenseResult) this.result).getState();
            // Whenever the license or its value is missing, result must be a non-null
            // DefaultLicenseResult for the cast above to succeed. A state with ordinal 1 gives
            // CannotValidate; every other state gives Invalid.
            switch (state.ordinal()) {
            case 1:
                licenseStatus = LicenseStatus.CannotValidate;
                break;
            default:
                licenseStatus = LicenseStatus.Invalid;
                break;

            }
        } else {
            // Without a result message, a missing license also lands here, with expiration -1.
            com.milerio.android.license.LicenseStatus status = com.milerio.android.license.LicenseInfo.stateOf(expiration);
            switch (status.ordinal()) {

            case 2:
                // MOAS License validated and valid; nearly expired within 30 days
                com.milerio.android.license.LicenseStatus nearlyExpiredStatus =
                        com.milerio.android.license.LicenseInfo.stateOf(expiration - 2592000000L);
                boolean nearlyExpired = (nearlyExpiredStatus == com.milerio.android.license.LicenseStatus.EXPIRED);
                licenseStatus = (nearlyExpired ? LicenseStatus.NearlyExpired : LicenseStatus.Valid);
                break;

            case 3:

                // MOAS License expired
                licenseStatus = LicenseStatus.Expired;
                break;

            case 1:

                // License Validation pending
                licenseStatus = LicenseStatus.Validating;
                break;

            default:

                licenseStatus = LicenseStatus.Invalid;
                break;
            }
        }
        return licenseStatus;
    }

    public License getLicense() {
        return this.license;
    }

    public LicenseSource getSource() {
        return this.source;
    }

    public LicenseStatus getStatus() {
        return this.status;
    }

    public boolean isValid() {
        return ((this.status == LicenseStatus.Valid) || (this.status == LicenseStatus.NearlyExpired));
    }


    /**
     * Status is computed after the constructor has set every field it reads.
     */
    static LicenseInfo create(License license, BillingCallback result, String source) {
        LicenseInfo created = new LicenseInfo(license, result, source);
        created.status = created.computeStatus();
        return created;
    }

    public long getExpiration() {
        return expiration;
    }

    private LicenseInfo(License license, BillingCallback result, String source) {
        if (license == null) {
            this.source = LicenseSource.NotInit;
            this.value = null;
            this.expiration = -1;
        } else {
            // getType() returns an int, so the char labels compare by code: 'M' is Manual, 'A'
            // ActivationFile, 'F' LicenseFile, and any other code NotInit.
            switch (license.getType()) {
            case 'M':
                this.source = LicenseSource.Manual;
                break;
            case 'A':
                this.source = LicenseSource.ActivationFile;
                break;
            case 'F':
                this.source = LicenseSource.LicenseFile;
                break;
            default:
                this.source = LicenseSource.NotInit;
                break;
            }
            // The cast assumes the license stores a String value, as CachedLicense does.
            this.value = (String) license.get();
            this.expiration = license.getExpiration();
        }

        this.license = license;
        this.result = result;
        this.sourceText = source;

        this.validating = false;
    }

    /**
     * validating is set after the delegated constructor, which leaves it false.
     */
    private LicenseInfo(BillingCallback result) {
        this(null, result, null);
        this.validating = true;
    }

    /**
     * Copies status as well, so the copy never recomputes it and matches the source even if its
     * inputs would now give another result.
     */
    LicenseInfo(LicenseInfo licenseInfo) {
        this.license = licenseInfo.license;

        this.source = licenseInfo.source;
        this.value = licenseInfo.value;
        this.expiration = licenseInfo.expiration;

        this.result = licenseInfo.result;
        this.sourceText = licenseInfo.sourceText;

        this.validating = licenseInfo.validating;

        this.status = licenseInfo.status;
    }
}
