/*
 * Turns stored purchases into license data. validate walks the purchased SKUs in list order, and
 * the first SKU with an entry in the purchase map decides the outcome. A non-null purchase sets
 * its SKU as the feature, with an expiry thirty years after the purchase time; every other outcome
 * writes failure data.
 */
package com.milerio.bluepiano.barcodekbd.billing;

import com.android.billingclient.api.Purchase;
import com.milerio.android.vending.billing.MoasLicense;
import com.milerio.android.vending.billing.PurchaseStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class LicenseValidator extends PurchaseStore {

    LicenseValidator() {
        super();
    }

    @Override
    public synchronized boolean validate(MoasLicense license) {

        boolean success = false;

        Map<String, Purchase> purchaseMap = getPurchaseMap();

        String sku;
        Purchase purchase;

        // Iterate over a copy of the purchase list
        List<String> purchaseList = new ArrayList<>(getPurchases());
        for (String element : purchaseList) {

            sku = element;
            if (purchaseMap.containsKey(sku)) {
                purchase = purchaseMap.get(sku);
                if (purchase != null) {
                    String feature = purchase.getSku();
                    long timestamp = purchase.getPurchaseTime();

                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(timestamp);
                    // Example: a purchase time of t milliseconds gives an expiry of t plus thirty
                    // calendar years. Calendar counts the leap days, rather than using a fixed
                    // millisecond span.
                    c.add(Calendar.YEAR, 30);

                    license.setLicenseData(feature, c.getTimeInMillis(), null);
                    logger.warn("-- IabStateBluePiano: Validate succeeded (%s)", sku);
                    success = true;
                    break;
                }
                // A known purchase without data ends the search
                break;
            }
        }

        if (!success) {
            // Reached for an empty purchase list, for no SKU found in the map, or for a mapped SKU
            // whose purchase is null.
            license.setLicenseData(null, -1L, "No license available");
            logger.info("-- IabStateBluePiano: Validate failed");
        }

        return success;
    }
}
