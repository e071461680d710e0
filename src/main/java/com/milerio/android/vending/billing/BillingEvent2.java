package com.milerio.android.vending.billing;

/**
 * Delivered to BillingListener.onEvent.
 */
public enum BillingEvent2 {
    /** Indicates that an asynchronous error occurred. */
    ERROR,
    DETAILS_LOADED,
    /** Indicates that the Purchase Store changed and the application was notified. */
    OWNED_ITEMS_LOADED,
    PURCHASES_UPDATED,
    PURCHASE_CONSUMED,
    PURCHASE_ACKNOWLEDGED,
    MOAS_ACTIVATION_CODE_READ,
    MOAS_LICENSE_READ,
}
