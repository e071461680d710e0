/*
 * Turns stored purchases into license data. validate scans a copy of the purchase ids, and the
 * first id found in the purchase map decides the result; when none yields a purchase the license
 * is cleared with an error message.
 */
package com.milerio.android.barcodekbd.billing;

import com.android.billingclient.api.Purchase;
import com.milerio.android.vending.billing.MoasLicense;
import com.milerio.android.vending.billing.PurchaseStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BarcodeKbdLicenseValidator extends PurchaseStore {

	BarcodeKbdLicenseValidator() {
	}

	@Override
	public synchronized boolean validate(MoasLicense billingLicense) {
		boolean valid = false;

		Map purchaseMap = this.getPurchaseMap();
		List purchaseIds = new ArrayList(this.getPurchases());

		String firstSku;
		Iterator iterator = purchaseIds.iterator();

		while (iterator.hasNext()) {
			firstSku = (String) iterator.next();
			if (purchaseMap.containsKey(firstSku)) {
				Purchase purchase = (Purchase) purchaseMap.get(firstSku);
				if (purchase != null) {
					String data = purchase.getSku();
					long timestamp = purchase.getPurchaseTime();
					Calendar t = Calendar.getInstance();
					t.setTimeInMillis(timestamp);
					// Field 1 is Calendar.YEAR, so a purchase time t becomes t plus thirty
					// calendar years as the license expiry.
					t.add(1, 30);
					timestamp = t.getTimeInMillis();
					billingLicense.setLicenseData(data, timestamp, (String) null);
					logger.info("-- IabStateBarcodeKbd: Validate succeeded (%s)", new Object[] { firstSku });
					valid = true;
					break;
				}
				// a listed purchase without details ends the search
				break;
			}
		}

		if (!valid) {
			// Also reached when the matched id maps to null, because the loop breaks without
			// setting valid.
			billingLicense.setLicenseData((String) null, -1L, "No license available");

			logger.warn("-- IabStateBarcodeKbd: Validate failed", new Object[0]);
		}

		return valid;
	}
}
