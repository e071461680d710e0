// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of the in-app billing library (2.x API).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
