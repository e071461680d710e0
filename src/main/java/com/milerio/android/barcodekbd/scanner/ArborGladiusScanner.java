package com.milerio.android.barcodekbd.scanner;

import android.app.ScanSerialManager;
import android.content.Context;
import android.hardware.GpioManager;
import android.os.Messenger;
import android.util.Log;

/**
 * ARBOR Gladius 5 implementation of ScannerDevice.
 */
public class ArborGladiusScanner implements ScannerDevice {

    /**
     * Shares the factory tag: when it is null, debug logging is off here and in ScanHandler.
     */
    static final String LOG_TAG = ScannerFactory.LOG_TAG;

    private ScanSerialManager serialManager;
    private GpioManager gpioManager;

    private Messenger messenger;
    /**
     * Static, so every instance shares one handler and at most one scan session runs.
     */
    private static ScanHandler handler = new ScanHandler(null);

    /**
     * Constructor using the device's system services.
     * 
     * @param context
     *            of current application.
     * @throws Exception
     *             if a system service is missing
     */
    private ArborGladiusScanner(Context context) throws Exception {
        super();

        // Get system service instances
        serialManager = (ScanSerialManager) context
                .getSystemService("scan_serial");
        // Service names are device-specific; either service being absent makes construction fail.
        gpioManager = (GpioManager) context
                .getSystemService("gpio");

        // Check system service availability
        if (serialManager == null || gpioManager == null)
            throw (new Exception("Missing system services"));

        // Register for serial data reception
        messenger = new Messenger(handler);
        // Serial reads arrive at the handler as messages with what = 3, matching its case 3.
        serialManager.registerForReadSerialData(messenger.getBinder(), 3);
    }

    /**
     * Static factory method to {@link ScannerFactory} to create an instance of
     * ArborGladiusScanner.
     * 
     * @param context
     *            of current application
     * @return instance if supported scanner device
     */
    protected static ArborGladiusScanner create(Context context) {
        // Any failure, including a missing class or service on other devices, is logged and
        // returns null.
        try {
            return (new ArborGladiusScanner(context));
        } catch (Throwable t) {
            Log.e("TEC-IT", "Error in ARBOR Gladius 5 initialization", t);
        }
        return (null);
    }

    /**
     * Get the port state.
     * @return <code>true</code> is the port is opened.
     */
    public boolean isPortOpen() {
        return handler.fGpioPort != null;
    }

    /**
     * After stop, serialManager is null, so calling stop again throws NullPointerException.
     */
    public void stop() {
        serialManager.unRegisterForReadSerialData(messenger.getBinder());
        serialManager = null;
    }

    /**
     * Start a scan session, open port and return control immediately.
     * 
     * @param scanTimeoutMs
     *            is the timeout to scan.
     * @param listener
     *            controller interface
     * @return <code>true</code> if scan session could be performed.
     */
    public boolean startScanner(long scanTimeoutMs, ScanCallback listener) {
        // Start scanning by opening GPIO port
        boolean bStarted = handler.open(gpioManager, scanTimeoutMs,
                listener);

        if (LOG_TAG != null)
            Log.i(LOG_TAG, "startScanner " + bStarted);
        return bStarted;
    }

    // Key codes of the device's scan keys
    public boolean isScanKey(int keyCode) {
        // The two key codes treated as this device's scan keys.
        return (keyCode == 220 || keyCode == 221);
    }
}
