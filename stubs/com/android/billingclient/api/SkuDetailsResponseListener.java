// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener of the in-app billing library (2.x API).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
