/*
 * Records an event's type; the task and helper arguments go unused.
 */
package com.milerio.android.vending.billing;

class BillingEvent
{

    BillingEventType eventType;

    BillingEvent(PurchaseProcessingTask task, BillingEventType eventType, PurchaseHelper environment)
    {
        this.eventType = eventType;
    }
}
