// Stand-in for com.android.billingclient.api.ConsumeResponseListener of the in-app billing library (2.x API).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
