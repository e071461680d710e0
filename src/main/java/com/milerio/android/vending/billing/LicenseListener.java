/*
 * Declares a public interface with no members, so implementers gain no methods.
 */
package com.milerio.android.vending.billing;

public interface LicenseListener {
}
