package com.milerio.android.vending.billing;

import app.common.text.builder.StringBuilders;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.w0;
import com.milerio.commons.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class to maintain a synchronized Purchase Store.
 * 
 */
public class PurchaseStore {

    /** LOG */
    protected static Logger logger = IabEnvironment.LOG;

    private Map<String, w0> purchaseMap;

    private List<SkuDetails> purchaseList;

    protected PurchaseStore() {

        new ArrayList<>();
        new ArrayList<>();
        // The map is keyed by the value returned from f() of each w0, so a second w0 with the same
        // key replaces the first.
        purchaseMap = new HashMap<>();
        purchaseList = new ArrayList<>();
    }

    /**
     * Clears only the map; the list set by setPurchases is left unchanged.
     */
    public synchronized void clearPurchases() {
        purchaseMap.clear();
    }

    public synchronized List<SkuDetails> getPurchases() {
        // Returns the stored list itself, not a copy, so later changes to it bypass this lock.
        return purchaseList;
    }

    public synchronized Set<String> getPurchaseKeys() {
        // A copy taken under the lock, so callers can iterate it while the map changes.
        Set<String> keySet = new HashSet<>();
        keySet.addAll(purchaseMap.keySet());
        return keySet;
    }

    /**
     * Retrieves the purchase map.
     * 
     * @return the purchase map
     */
    protected synchronized Map<String, w0> getPurchaseMap() {
        // Returns the live map; callers must synchronize on this store to access it safely.
        return this.purchaseMap;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = StringBuilders.concat("Purchases: ");
        stringBuilder.append(this.purchaseMap).append("\n");

        return stringBuilder.toString();
    }

    public synchronized void updatePurchases(List<Object> values) {
    }

    public synchronized void mergePurchases(List<Object> values) {
    }

    public synchronized void addPurchase(w0 details) {
        // details must be non-null, because f() is called on it.
        purchaseMap.put(details.f(), details);
    }

    public synchronized void setPurchases(List<SkuDetails> values) {
        // Keeps the caller's list reference as given, without copying it.
        purchaseList = values;
    }

    public boolean validate(MoasLicense license) {
        throw null;
    }

}
