/*
 * Sorts product records by type first and, among SKU records only, by purchase index. Records of
 * different types never compare equal.
 */
package com.milerio.android.vending.billing;

import java.util.Comparator;

/** Utility class to compare two ProductRecord instances. */
public class ProductRecordComparator implements Comparator<ProductRecord> {

    @Override
    public int compare(ProductRecord lhs, ProductRecord rhs) {
        int result = 0;

        // Neither record may be null, and SKU records need a non-null purchase, since the index is
        // read from it.
        if (lhs.getType() == rhs.getType()) {
            switch (lhs.getType()) {
            case INVALID:
                // Equality
                break;

            case SKU:
                // Compare index
                result =
                        new OrderIndexComparator().compareIndex(
                                lhs.getPurchase(),
                                rhs.purchase);
                break;

            // MOAS records always compare equal to each other, so their relative order is left as
            // it was.
            case MOAS:
                // Only one
                break;
            }
        } else {
            // MOAS excludes SKU and vice versa
            result = (lhs.getType().ordinal() < rhs.getType().ordinal()) ? -1 : 1;
        }
        return result;
    }

};
