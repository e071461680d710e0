// Stand-in for com.android.billingclient.api.BillingClientStateListener of the in-app billing library (2.x API).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
