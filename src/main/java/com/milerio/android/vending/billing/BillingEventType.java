/*
 * Kinds of billing events: loading purchases, or purchases updated.
 */
package com.milerio.android.vending.billing;

public enum BillingEventType
{
    LOAD_PURCHASES,
    PURCHASES_UPDATED
}
