/*
 * Bundles a purchase source, an owner and a HashSet copy of the given products, so later changes
 * to the caller's set do not reach it.
 */
package com.milerio.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

/** Group of products with its source and owner. */
class PurchaseGroup {

    PurchaseSource source;
    LogHolder owner;
    Set products;

    PurchaseGroup(PurchaseManager manager, PurchaseSource source, LogHolder owner, Set products, PurchaseHelper helper) {
        this.source = source;
        this.owner = owner;
        this.products = new HashSet<>(products);
    }
}
