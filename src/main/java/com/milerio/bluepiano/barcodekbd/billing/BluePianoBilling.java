/*
 * Sets up in-app billing with one in-app product id and empty subscription and restored SKU lists.
 * Its factory methods give the base environment a PurchaseFlow for the purchase UI and a
 * LicenseValidator for purchase state. Instances come from getInstance, which passes a new object
 * to IabEnvironment.create and casts the result back to this class.
 */
package com.milerio.bluepiano.barcodekbd.billing;

import android.app.Activity;
import android.content.Context;

import com.milerio.android.AppSnapshot;
import com.milerio.android.vending.billing.BaseBillingManager;
import com.milerio.android.vending.billing.IabEnvironment;
import com.milerio.android.vending.billing.PurchaseStore;

import java.util.ArrayList;
import java.util.List;

public class BluePianoBilling extends IabEnvironment {

    private List<String> productIds = new ArrayList<>();
    private List<String> subscriptionIds;
    private List<String> consumableIds;

    protected BluePianoBilling(Context context) {
        super(context);
        // This is the only in-app SKU. getInAppSkus returns this same list object rather than a
        // copy, so callers see any change made to it.
        this.productIds.add("com.milerio.android.bluepiano.full");

        this.subscriptionIds = new ArrayList<>();
        this.consumableIds = new ArrayList<>();
    }

    @Override
    protected BaseBillingManager createLicenseUi(IabEnvironment iabEnvironment, Activity kbdReceiverUI) {
        return new PurchaseFlow(iabEnvironment, kbdReceiverUI);
    }

    @Override
    protected PurchaseStore createIabState() {
        return new LicenseValidator();
    }

    @Override
    public List<String> getInAppSkus() {
        return productIds;
    }

    @Override
    protected String getPublicKey() {
        return AppSnapshot.getInstance().getLicense().getApplication().decryptScanData();
    }

    @Override
    public List<String> getSubscriptionSkus() {
        return subscriptionIds;
    }

    @Override
    public List<String> getRestoredSkus() {
        return consumableIds;
    }

    public static BluePianoBilling getInstance(Context context) {
        // The cast holds only when create returns an instance of this class; otherwise a
        // ClassCastException is thrown here.
        return (BluePianoBilling) IabEnvironment.create(new BluePianoBilling(context));
    }
}
