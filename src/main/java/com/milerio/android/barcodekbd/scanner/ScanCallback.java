package com.milerio.android.barcodekbd.scanner;

/**
 * Interface to receive scanner callbacks.
 */
public interface ScanCallback {
}
