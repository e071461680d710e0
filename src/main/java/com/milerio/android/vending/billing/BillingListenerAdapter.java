/*
 * Receives Play Billing client callbacks and license messages and forwards each to the matching
 * environment method, so the environment alone handles connection, purchase, consume, acknowledge
 * and activation results. It keeps no state of its own besides that environment.
 */
package com.milerio.android.vending.billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

class BillingListenerAdapter
        implements BillingClientStateListener, PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener, LicenseListener, BillingMarker
{

    /**
     * Every callback is forwarded to this one environment, fixed at construction.
     */
    final
    IabEnvironment manager;

    BillingListenerAdapter(IabEnvironment environment)
    {
        this.manager = environment;
    }

    @Override
    public void onBillingServiceDisconnected()
    {
        manager.onBillingServiceDisconnected();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result)
    {
        manager.onBillingSetupFinished(result);
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List purchases)
    {
        manager.onPurchasesUpdated(result, purchases);
    }

    @Override
    public void onConsumeResponse(BillingResult result, String productId)
    {
        // The arguments are swapped on the way: the environment takes the product id first, then
        // the result.
        manager.onConsumeResponse(productId, result);
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
    {
        manager.onAcknowledgeResponse(billingResult);
    }

    /**
     * License messages are passed on as activation codes.
     */
    public void dispatchMessage(BillingCallback activationInfo)
    {
        manager.onActivationCode(activationInfo);
    }

}
