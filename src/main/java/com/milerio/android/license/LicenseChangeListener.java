package com.milerio.android.license;

/**
 * Notifies any change.
 */
public interface LicenseChangeListener {
    
    /**
     * Notifies any change on the license status.
     */
    void onLicenseChanged();

}
