// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener of the in-app billing library (2.x API).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
