package com.milerio.android.license;

/**
 * Placeholder type passed to the {@link ValidationEndCallback} constructor.
 */
class EmptyLicenseHolder {
}
