/*
 * States of a scan: off, on, succeeded, or failed.
 */
package com.milerio.android.barcodekbd;

public enum ScanState {

    OFF, ON, SUCCESS, FAILURE
}
