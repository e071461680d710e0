package com.milerio.android.vending.billing;

/**
 * Wraps a new event whose helper is always null, and its token starts as null.
 */
class BillingRequest
{

    BillingEvent    event;
    String          token;

    BillingRequest(PurchaseProcessingTask task, BillingEventType eventType, PurchaseHelper environment)
    {
        event = new BillingEvent(task, eventType, null);

        token = null;
    }
}
