/*
 * Runs the billing edition's purchase list against the test build's BillingClient. startList
 * settles pending work, launches IabListActivity and waits for its product row, and buy clicks
 * that row. BillingClient.answerNextBillingFlowForTest sets what the next purchase flow returns;
 * without it, the flow yields no purchase, which the cancel test relies on. settle mixes short
 * sleeps with main looper runs, because results come from other threads. Singletons are reset
 * before the class and after each test, so each test starts like a new process.
 */
package com.milerio.android.vending.billing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.milerio.android.TApplication;
import com.milerio.bluepiano.barcodekbd.TestBluePianoApplication;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.license.LicenseStatus;
import com.milerio.android.vending.billing.IabEnvironment;
import com.milerio.android.vending.billing.ProductRecord;
import com.milerio.bluepiano.barcodekbd.billing.BluePianoInAppBillingApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

/** The billing edition's purchase list: products asked for, unpaid; a bought or cancelled product goes through the code's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BluePianoInAppBillingApplication.class)
public class IabListActivityTest {

	/**
	 * The one product id that the list shows and that the test purchase names.
	 */
	private static final String SKU = "com.milerio.android.bluepiano.full";

	@Test
	public void listShowsTheProductsAskedForUnpaid() throws InterruptedException {
		ListView list = startList().findViewById(R.id.commons_billing_iab_lvProducts);
		assertEquals(1, list.getCount());
		ProductRecord row = (ProductRecord) list.getItemAtPosition(0);
		assertEquals(SKU, row.getPurchase().getSku());
		// A product asked for but not bought appears with an unacknowledged purchase, and the
		// license stays MISSING.
		assertFalse(row.getPurchase().isAcknowledged());
		assertEquals(LicenseStatus.MISSING, app().getLicense().getState());
	}

	/** The purchase is signed by no key of the app's, so its signature check refuses it. */
	@Test
	public void purchaseWithoutTheAppsSignatureIsRefused() throws Exception {
		IabListActivity activity = startList();
		// The JSON describes a purchase of SKU made now. The second argument is a signature string
		// that none of the app's keys produced.
		BillingClient.answerNextBillingFlowForTest(new Purchase("{\"orderId\":\"order-1\",\"productId\":\"" + SKU
				+ "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseToken\":\"token-1\",\"acknowledged\":false}",
				"c2lnbmF0dXJl"));
		final TextView error = buy(activity);
		// Waits until the error view turns visible or settle's rounds run out.
		settle(() -> error.getVisibility() == View.VISIBLE);
		assertEquals(activity.getString(R.string.commons_billing_license_msg_ERR_VERIFICATION_FAILED), error.getText().toString());
		// After the refusal no purchase key is kept, and the license stays MISSING.
		assertTrue(IabEnvironment.getInstance().getIabState().getPurchaseKeys().isEmpty());
		assertEquals(LicenseStatus.MISSING, app().getLicense().getState());
	}

	@Test
	public void cancelledPurchaseLeavesTheAppUnlicensed() throws InterruptedException {
		TextView error = buy(startList());
		// A condition that is never true makes settle run all 50 rounds, so late results have
		// arrived before the checks.
		settle(() -> false);
		assertEquals(View.GONE, error.getVisibility());
		assertTrue(IabEnvironment.getInstance().getIabState().getPurchaseKeys().isEmpty());
		assertEquals(LicenseStatus.MISSING, app().getLicense().getState());
	}

	/** Taps the product row, as the user does; returns the list's error text. */
	private static TextView buy(IabListActivity activity) {
		ListView list = activity.findViewById(R.id.commons_billing_iab_lvProducts);
		// performItemClick with the adapter's view for row 0 fires the list's item listener the
		// way a tap does.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return activity.findViewById(R.id.commons_billing_iab_tvError);
	}

	private static IabListActivity startList() throws InterruptedException {
		// Finishes the work left over from the application's start before the activity is built.
		settle(() -> false);
		IabListActivity activity = Robolectric.buildActivity(IabListActivity.class).setup().get();
		final ListView list = activity.findViewById(R.id.commons_billing_iab_lvProducts);
		// The products arrive asynchronously, so the row count is waited for before the activity
		// is returned.
		settle(() -> list.getCount() > 0);
		return activity;
	}

	private static TApplication app() {
		return (TApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper while the billing and loader tasks finish on their threads. */
	private static void settle(BooleanSupplier done) throws InterruptedException {
		// At most 50 rounds of a 20 ms sleep and a looper run. It returns without failing when
		// done never holds, which leaves the verdict to the caller's assertions.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The singletons of the start are one per process; each test has its own application. */
	@After
	public void tearDown() {
		resetSingletons();
	}

	@BeforeClass
	public static void resetSingletons() {
		TestBluePianoApplication.newProcess();
	}
}
