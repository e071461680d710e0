/*
 * Implements the billing client's purchase-update and SKU-details listener interfaces. Each
 * callback passes its result and list unchanged to one BaseBillingManager, so the manager gets
 * both kinds of response through a single object.
 */
package com.milerio.android.vending.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

/** Forwards billing client callbacks to a handler. */
class PurchaseListenerAdapter implements PurchasesUpdatedListener, SkuDetailsResponseListener {

    /**
     * Delegate to receive the purchase activities.
     */
    final BaseBillingManager delegate;

    /**
     * The delegate is fixed at construction, and a null delegate makes each callback throw.
     */
    PurchaseListenerAdapter(BaseBillingManager delegate, UpdateToken old) {
        this.delegate = delegate;
    }

    /*
     * (non-Javadoc)
     * @see com.android.billingclient.api.PurchasesUpdatedListener#onPurchasesUpdated(BillingResult, java.util.List)
     */
    @Override
    public void onPurchasesUpdated(BillingResult responseCode, List purchases) {
        // Forwarded as is, with no check of the response code here.
        delegate.handlePurchaseResponse(responseCode, purchases);
    }

    /*
     * (non-Javadoc)
     * @see com.android.billingclient.api.SkuDetailsResponseListener#onSkuDetailsResponse(BillingResult, java.util.List)
     */
    @Override
    public void onSkuDetailsResponse(BillingResult responseCode, List skus) {
        delegate.onSkuDetailsResponse(responseCode, skus);
    }
}
