/*
 * Billing environment for the barcode keyboard. It lists one in-app product and keeps the other
 * two SKU lists empty. Factory overrides supply this app's billing helper and purchase validator,
 * and the public key comes from the current license's application.
 */
package com.milerio.android.barcodekbd.billing;

import android.app.Activity;
import android.content.Context;

import com.milerio.android.AppSnapshot;
import com.milerio.android.vending.billing.BaseBillingManager;
import com.milerio.android.vending.billing.IabEnvironment;
import com.milerio.android.vending.billing.PurchaseStore;

import java.util.ArrayList;
import java.util.List;

public class BarcodeKbdInAppBilling extends IabEnvironment {

	private List productIds;
	private List inventoryItems;
	private List subscriptionItems;

	protected BarcodeKbdInAppBilling(Context context) {
		super(context);

		this.productIds = new ArrayList();

		this.productIds
				.add("com.example.android.barcodekbd.full");

		this.inventoryItems = new ArrayList();
		this.subscriptionItems = new ArrayList();
	}

	@Override
	protected BaseBillingManager createLicenseUi(IabEnvironment env, Activity activity) {
		return new BarcodeKbdIabHelper(env, activity);
	}

	@Override
	protected PurchaseStore createIabState() {
		return new BarcodeKbdLicenseValidator();
	}

	@Override
	protected String getPublicKey() {
		return AppSnapshot.getInstance().getLicense().getApplication().decryptScanData();
	}

	@Override
	public List getSubscriptionSkus() {
		// Both this list and the one returned below are created empty and never filled here.
		return this.inventoryItems;
	}

	@Override
	public List getRestoredSkus() {
		return this.subscriptionItems;
	}

	@Override
	public List getInAppSkus() {
		return this.productIds;
	}

	public static BarcodeKbdInAppBilling getInstance(Context ctx) {
		BarcodeKbdInAppBilling env = new BarcodeKbdInAppBilling(ctx);
		// Builds a fresh environment and hands it to the inherited create, casting what comes back
		// to this type.
		return (BarcodeKbdInAppBilling) create(env);
	}

}
