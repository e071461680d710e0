package com.milerio.android.vending.billing;

import com.android.billingclient.api.t0;
import com.android.billingclient.api.z0;

import java.util.List;

/**
 * Forwards every billing client callback and license callback to the environment, so all handling
 * takes place there.
 */
class BillingListenerAdapter
        implements com.android.billingclient.api.i0, z0, com.android.billingclient.api.d_2, t0, LicenseListener, BillingMarker
{

    final
    IabEnvironment manager;

    BillingListenerAdapter(IabEnvironment environment, BillingSwitchMappings mappings)
    {
        this.manager = environment;
    }

    @Override
    public void a()
    {
        manager.onBillingServiceDisconnected();
    }

    @Override
    public void b(com.android.billingclient.api.o0 result)
    {
        manager.onBillingSetupFinished(result);
    }

    @Override
    public void a(com.android.billingclient.api.o0 result, List purchases)
    {
        manager.onPurchasesUpdated(result, purchases);
    }

    /**
     * Product id and result are passed to the environment in reverse order.
     */
    @Override
    public void a(com.android.billingclient.api.o0 result, String productId)
    {
        manager.onConsumeResponse(productId, result);
    }

    @Override
    public void a(com.android.billingclient.api.o0 billingResult)
    {
        manager.onAcknowledgeResponse(billingResult);
    }

    /**
     * Activation info goes to the environment unchanged.
     */
    public void dispatchMessage(BillingCallback activationInfo)
    {
        manager.onActivationCode(activationInfo);
    }

}
