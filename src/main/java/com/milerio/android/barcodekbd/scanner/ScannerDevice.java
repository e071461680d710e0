package com.milerio.android.barcodekbd.scanner;

/**
 * Interface for supported scanner devices
 */
public interface ScannerDevice {

}
