/*
 * Holds one license's type, data, expiration and error, and completes validation by reporting them
 * to a LicenseListener. validate() is the step that settles the outcome: a license with empty data
 * is turned into a failed one, with an error and an expiration of -1, before the callback runs.
 * set() swaps in new data and resets the expiration to -1.
 */
package com.milerio.android.vending.billing;

import android.text.TextUtils;

import app.license.core.License;
import app.license.core.LicenseListener;

import java.util.Locale;

/** Holds the licensed data. Completes the license validation process. */
class CachedLicense implements License {

    int type;

    String data;

    long expiration;

    String error;

    CachedLicense(int type, String data, long expiration, String error) {
        this.type = type;
        this.data = data;
        this.expiration = expiration;
        this.error = error;
    }

    @Override
    public boolean validate(LicenseListener callback) {
        // Empty data is failure; a non-empty license is reported with whatever error it already
        // holds, which may be null.
        if (TextUtils.isEmpty(this.data)) {
            if (TextUtils.isEmpty(this.error)) {
                // A failure keeps an error that was already supplied and only fills in this
                // default when none exists.
                this.error = "No license available";
            }
            data = null;
            this.expiration = -1;

            IabEnvironment.LOG.info("-- %s: Validate failed", CachedLicense.class.getSimpleName());
        }
        // The callback always runs, for success and failure alike, and validate() always returns
        // true, so the result is carried only by the callback arguments.
        callback.onResult(this, this.error, null);

        return true;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getExpiration() {
        return this.expiration;
    }

    @Override
    public Object get() {
        return this.data;
    }

    @Override
    public void set(Object data) {
        // The cast means a non-String argument throws ClassCastException.
        this.data = (String) data;
        this.expiration = -1;
    }

    @Override
    public void release() {
    }

    /**
     * For debug
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(String.format(Locale.ROOT, "Type: %d \n", this.type));
        buffer.append(String.format("Data: '%s' \n", this.data));
        // %tc reads the long as milliseconds since the epoch, so -1 prints as one millisecond
        // before it.
        buffer.append(String.format("Expiration: '%tc' \n", this.expiration));
        buffer.append(String.format("Error: '%s' \n", this.error));

        return buffer.toString();
    }

};
