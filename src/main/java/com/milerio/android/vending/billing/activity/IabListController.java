/*
 * Keeps the billing screen's UI state (selected SKU, wait-layout flag, error text, button state
 * and progress) and carries it across recreation through saveState and restoreState under fixed
 * Bundle keys. attach must run before any billing call, because it sets the activity, the
 * IabEnvironment singleton and the billing manager used by onBillingReady, purchase and
 * generateDataList. Until then those fields are null. purchase checks ownership in the purchase
 * store before launching a flow, and generateDataList wraps SKU records and licenses into
 * ProductRecords for the list.
 */
package com.milerio.android.vending.billing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.vending.billing.BaseBillingManager;
import com.milerio.android.vending.billing.BillingException;
import com.milerio.android.vending.billing.IabEnvironment;
import com.milerio.android.vending.billing.LicenseInfo;
import com.milerio.android.vending.billing.ProductRecord;
import com.milerio.android.vending.billing.PurchaseKind;
import com.milerio.android.vending.billing.PurchaseRecord;
import com.milerio.android.vending.billing.PurchaseStore;
import com.milerio.commons.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * An utility class to handle selected SKU, wait layout view, error message
 * and progress
 */

class IabListController {

	/**
	 * Shares the activity's static logger instead of creating its own.
	 */
	private static Logger logger = IabListActivity_Base.logger;

	private Activity activity = null;

	private IabEnvironment billing = null;

	private BaseBillingManager billingHelper = null;

	private String selectedSku = "";

	/**
	 * Starts true, so the wait layout is shown until it is explicitly cleared.
	 */
	private boolean showWaitLayout = true;

	private String error = "";

	private boolean buttonEnabled = false;

	private int progress = 0;

	void attach(Activity activity) {
		this.activity = activity;
		this.billing = IabEnvironment.getInstance();
		this.billingHelper = billing.createActivityUi(activity);
	}

	void saveState(Bundle outState) {
		outState.putString("SKU_SELECTED", selectedSku);
		outState.putBoolean("SHOW_WAIT_LAYOUT", showWaitLayout);
		outState.putString("ERROR", error);
		outState.putInt("PROGRESS", progress);
		outState.putBoolean("BUTTON_ENABLED", buttonEnabled);
	}

	void setShowWaitLayout(boolean showWaitLayout) {
		this.showWaitLayout = showWaitLayout;
	}

	void incrementProgress() {
		this.progress++;
	}

	boolean isButtonEnabled() {
		return buttonEnabled;
	}

	boolean isShowWaitLayout() {
		return showWaitLayout;
	}

	int getProgress() {
		return progress;
	}

	/**
	 * The keys must match saveState. A missing string key makes selectedSku or error null rather
	 * than "". A missing SHOW_WAIT_LAYOUT gives false, unlike the field's initial true.
	 */
	void restoreState(Bundle savedInstanceState) {
		selectedSku = savedInstanceState.getString("SKU_SELECTED");
		showWaitLayout = savedInstanceState.getBoolean("SHOW_WAIT_LAYOUT");
		error = savedInstanceState.getString("ERROR");
		progress = savedInstanceState.getInt("PROGRESS", 0);
		buttonEnabled = savedInstanceState.getBoolean("BUTTON_ENABLED", false);
	}

	String getError() {
		return error;
	}

	void setButtonEnabled(boolean enabled) {
		buttonEnabled = enabled;
	}

	/**
	 * After initialization the purchase info is refreshed, and on later calls only the SKU details
	 * are reloaded. Either path may pass a BillingException to the caller.
	 */
	void onBillingReady(boolean fromInitialization) throws BillingException {
		if (fromInitialization) {
			billing.updatePurchaseInfo();
		} else {
			billingHelper.loadSkuDetails(false);
		}
	}

	void purchase(final PurchaseRecord sku) {
		PurchaseStore iabState = billing.getIabState();
		PurchaseKind skuKind = sku.getKind();
		// Recorded before the checks, so the selection is saved even when no flow is launched.
		selectedSku = sku.getSku();
		boolean purchased = iabState.getPurchaseKeys().contains(selectedSku);
		// Kind ordinal 0 blocks a repeat purchase with a toast. Ordinal 1 shows a toast if already
		// owned but still launches the subscription flow. Other kinds do nothing.
		switch (skuKind.ordinal()) {
		case 0:
			if (purchased) {
				Toast.makeText(activity, activity.getString(R.string.commons_billing_iab_error_product_already_purchased), Toast.LENGTH_LONG).show();
			} else {
				billingHelper.launchPurchaseProduct(sku);
			}
			break;
		case 1:
			if (purchased) {
				Toast.makeText(activity, activity.getString(R.string.commons_billing_iab_error_subscription_already_purchased), Toast.LENGTH_LONG).show();
			}
			billingHelper.launchSubscription(sku);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the list items from the SKU details and the MOAS licenses
	 */
	List generateDataList() {
		// Store SKU records come first and licenses after them, each in the order the billing
		// manager returns them. No sorting happens here.
		List dataList = new ArrayList();
		List<PurchaseRecord> skuDetailsList = billingHelper.getSkuDetailsList();

		logger.warn("-- generateDataList: SKU Details=%s", skuDetailsList);

		for (PurchaseRecord skuDetails : skuDetailsList) {
			// In-App and Subscription
			ProductRecord productItem = new ProductRecord(skuDetails);
			dataList.add(productItem);
		}
		List<LicenseInfo> moasList = billingHelper.getPurchaseInfoList();
		for (LicenseInfo moasInfo : moasList) {
			// MOAS
			ProductRecord productItem = new ProductRecord(moasInfo);
			dataList.add(productItem);
		}
		return dataList;
	}

	void setError(String error) {
		this.error = error;
	}

	void setProgress(int progress) {
		this.progress = progress;
	}

}
