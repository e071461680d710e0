/*
 * Orders PurchaseRecord objects by ascending index; compare and compareIndex give the same answer,
 * and Integer.compare avoids the overflow that subtracting indexes could cause.
 */
package com.milerio.android.vending.billing;

import java.util.Comparator;

/** Utility class to compare two PurchaseRecord instances. */
public class OrderIndexComparator implements Comparator<PurchaseRecord> {

    public int compareIndex(PurchaseRecord lhs, PurchaseRecord rhs) {
        return Integer.compare(lhs.getIndex(), rhs.getIndex());
    }

    @Override
    public int compare(PurchaseRecord lhs, PurchaseRecord rhs) {
        return Integer.compare(lhs.getIndex(), rhs.getIndex());
    }
};
