/*
 * Kinds of scanned code: invalid, barcode, NFC, or both.
 */
package com.milerio.android.barcodekbd;

public enum CodeKind {

    INVALID, BARCODE, NFC, BOTH
}
