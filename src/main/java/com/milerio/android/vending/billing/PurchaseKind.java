package com.milerio.android.vending.billing;

/** Represents the supported BillingClient plus the related product kind. */
public enum PurchaseKind {

    /** Product is an In-APP one time purchase. */
    INAPP,

    /** Product is a Subscription. */
    SUBSCRIPTION,

    /** None defined. */
    INVALID
}
