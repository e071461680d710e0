package com.milerio.android.vending.billing;

import io.info.StringFormatter;

import com.android.billingclient.api.Purchase;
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

    private Map<String, Purchase> purchaseMap;

    private List<String> purchaseList;

    protected PurchaseStore() {

        new ArrayList<>();
        new ArrayList<>();
        // The map is keyed by getSku() of each Purchase, so a second Purchase with the same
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

    public synchronized List<String> getPurchases() {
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
    protected synchronized Map<String, Purchase> getPurchaseMap() {
        // Returns the live map; callers must synchronize on this store to access it safely.
        return this.purchaseMap;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = StringFormatter.builder("Purchases: ");
        stringBuilder.append(this.purchaseMap).append("\n");

        return stringBuilder.toString();
    }

    public synchronized void updatePurchases(List<Object> values) {
    }

    public synchronized void mergePurchases(List<Object> values) {
    }

    public synchronized void addPurchase(Purchase details) {
        // details must be non-null, because getSku() is called on it.
        purchaseMap.put(details.getSku(), details);
    }

    public synchronized void setPurchases(List<String> values) {
        // Keeps the caller's list reference as given, without copying it.
        purchaseList = values;
    }

    public boolean validate(MoasLicense license) {
        throw null;
    }

}
