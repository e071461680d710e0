package com.milerio.android.vending.billing;

/**
 * Wraps a new event whose helper is always null, and its error starts as null.
 */
class BillingRequest
{

    BillingEvent    event;
    String          error;

    BillingRequest(PurchaseProcessingTask task, BillingEventType eventType)
    {
        event = new BillingEvent(task, eventType, null);

        error = null;
    }
}
