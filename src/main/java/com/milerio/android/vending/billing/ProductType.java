package com.milerio.android.vending.billing;

/**
 * ProductRecordComparator orders records by the declaration order of these constants.
 */
public enum ProductType {

    /** None defined. */
    INVALID,

    /** Product is a SKU in Play Services. */
    SKU,

    /** Product is a MOAS license. */
    MOAS
}
