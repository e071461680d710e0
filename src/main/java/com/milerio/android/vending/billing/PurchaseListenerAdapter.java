package com.milerio.android.vending.billing;

import com.android.billingclient.api.g1;
import com.android.billingclient.api.o0;
import com.android.billingclient.api.z0;

import java.util.List;

/** Forwards billing client callbacks to a handler. */
class PurchaseListenerAdapter implements z0, g1 {

    /**
     * Delegate to receive the purchase activities.
     */
    final PurchaseUpdateHandler delegate;

    /**
     * The token is accepted but not stored.
     */
    PurchaseListenerAdapter(PurchaseUpdateHandler delegate, UpdateToken old) {
        this.delegate = delegate;
    }

    /*
     * (non-Javadoc)
     * @see com.android.billingclient.api.z0#a(o0, java.util.List)
     */
    @Override
    public void a(o0 responseCode, List purchases) {
        // Purchase update callback, passed straight to the delegate with the billing result.
        delegate.handlePurchaseResponse(responseCode, purchases);
    }

    /*
     * (non-Javadoc)
     * @see com.android.billingclient.api.g1#b(o0, java.util.List)
     */
    @Override
    public void b(o0 responseCode, List skus) {
        // Product details callback, also forwarded without changes.
        delegate.onSkuDetailsResponse(responseCode, skus);
    }
}
