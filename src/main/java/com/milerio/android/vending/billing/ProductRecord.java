/*
 * Wraps one product as either a purchase, typed SKU, or a license, typed MOAS; the chosen
 * constructor fixes the type and leaves the other slot null.
 */
package com.milerio.android.vending.billing;

public class ProductRecord {
    /**
     * Package-visible so ProductRecordComparator can read it directly.
     */
    PurchaseRecord purchase;

    private LicenseInfo license;

    private ProductType type;

    public ProductRecord(PurchaseRecord purchase) {
        this.type = ProductType.SKU;
        this.purchase = purchase;
        this.license = null;
    }

    public PurchaseRecord getPurchase() {
        return purchase;
    }

    public ProductType getType() {
        return type;
    }

    public LicenseInfo getLicense() {
        return license;
    }

    public ProductRecord(LicenseInfo license) {
        this.type = ProductType.MOAS;
        this.purchase = null;
        this.license = license;
    }
};
