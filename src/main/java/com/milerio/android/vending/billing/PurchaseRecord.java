/*
 * Extends a SkuDetails with an order index, a purchase kind and an acknowledgement flag. Each
 * record is rebuilt from the original JSON of its source, so parsing failures surface as
 * JSONException; create() and copy() turn that into a null result. create() starts with
 * acknowledged false, while the copy paths keep the flag.
 */
package com.milerio.android.vending.billing;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;

/** SkuDetails extended with an order index, a purchase kind and an acknowledgement flag. */
public class PurchaseRecord extends SkuDetails {

    private int index;

    private PurchaseKind kind;

    private boolean acknowledged;

    /**
     * Re-parses the source's original JSON rather than holding a reference to it, then maps the
     * type: "inapp" to INAPP, "subs" to SUBSCRIPTION, anything else to INVALID.
     */
    private PurchaseRecord(SkuDetails purchase, int index) throws JSONException {
        super(purchase.getOriginalJson());
        this.index = index;
        this.acknowledged = false;
        String productKind = purchase.getType();
        switch (productKind) {
        case "inapp":
            kind = PurchaseKind.INAPP;
            break;
        case "subs":
            kind = PurchaseKind.SUBSCRIPTION;
            break;
        default:
            kind = PurchaseKind.INVALID;
            break;
        }
    }

    /**
     * Returns null both for a null input and for JSON that fails to parse, so callers must check
     * for null.
     */
    public static PurchaseRecord create(SkuDetails purchase, int index) {
        PurchaseRecord result = null;
        if (purchase != null) {
            try {
                result = new PurchaseRecord(purchase, index);
            } catch (JSONException ignore) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Unlike create(), keeps the index, kind and acknowledged flag of this record; null on a parse
     * failure.
     */
    public PurchaseRecord copy() {
        PurchaseRecord result = null;
        try {
            result = new PurchaseRecord(this);
        } catch (JSONException ignore) {
            result = null;
        }
        return result;
    }

    public int getIndex() {
        return index;
    }

    public PurchaseKind getKind() {
        return kind;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    /**
     * Takes the kind from the source record instead of remapping its type string.
     */
    public PurchaseRecord(PurchaseRecord purchaseRecord) throws JSONException {
        super(purchaseRecord.getOriginalJson());
        this.index = purchaseRecord.index;
        this.acknowledged = purchaseRecord.acknowledged;
        this.kind = purchaseRecord.kind;
    }

};
