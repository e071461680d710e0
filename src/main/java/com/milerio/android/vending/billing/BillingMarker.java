package com.milerio.android.vending.billing;

/** Marker interface. */
public interface BillingMarker {

}
