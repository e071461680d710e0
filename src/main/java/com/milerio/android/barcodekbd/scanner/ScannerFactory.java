package com.milerio.android.barcodekbd.scanner;

import android.content.Context;

/**
 * Factory for {@link ScannerDevice} that returns an instance of either
 * a device-specific scanner or null if no scanner.
 */
public class ScannerFactory {

    // Debug logging tag: null disables debug logging, else use for device log
    protected static final String LOG_TAG = null;

    /**
     * Static factory method to create an instance of ScannerDevice.
     * 
     * @param context
     *            of current application.
     * @param deviceModel
     *            device hardware model string to identify known devices
     * @return scanner device instance or null if not known or error during
     *         creation
     */
    public static ScannerDevice create(Context context, String deviceModel) {
        // A null model string yields no scanner rather than an exception.
        if (deviceModel == null)
            return null;
        // Only an exact, case-sensitive match selects the device scanner; any other model gets
        // null.
        if ("ARBOR GLADIUS".equals(deviceModel)) {
            return (ArborGladiusScanner.create(context));
        }
        return (null);
    }
}
