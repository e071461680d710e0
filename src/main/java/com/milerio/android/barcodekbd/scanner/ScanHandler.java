package com.milerio.android.barcodekbd.scanner;

import android.hardware.GpioManager;
import android.hardware.GpioPort;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.milerio.android.barcodekbd.ScanDeviceController;
import com.milerio.android.barcodekbd.scandata.RawScanData;

/**
 * One handler drives a single scan session at a time, through the port and listener fields set by
 * open and cleared by release.
 */
class ScanHandler extends Handler {
    GpioPort fGpioPort;

    /** Listener on scan activities or null */
    private ScanCallback fListener;

    ScanHandler(ConstructorToken token) {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg) {
        // Logging stays off while the shared tag is null.
        if (ArborGladiusScanner.LOG_TAG != null) {
            Log.i(ArborGladiusScanner.LOG_TAG,
                    "handleMessage " + msg.what);
        }

        switch (msg.what) {
        // Delayed start message: scanning starts only if the message still carries the port that
        // is currently open, so a stale message from an earlier session is ignored.
        case 1:
            GpioPort gpioPort = null;
            try {
                gpioPort = (GpioPort) msg.obj;
                if (gpioPort != null) {
                    if (gpioPort != this.fGpioPort)
                        gpioPort = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                gpioPort = null;
            }

            if (gpioPort != null) {
                gpioPort.startScan();
            }

            break;

        // Serial data message; a trailing CRLF is stripped before the text is passed on.
        case 3:
            String scannerCode = msg.getData().getString("read_text");
            if (scannerCode != null && scannerCode.endsWith("\r\n"))
                scannerCode = scannerCode.substring(0, scannerCode.length() - 2);

            // Data arriving with no listener is dropped. After one result the session is released,
            // so each open delivers at most one scan.
            if (fListener != null) {
                RawScanData data = RawScanData.create(scannerCode, null);
                ((ScanDeviceController) fListener).onScanResult(data);
                release();
            }

            break;

        // Timeout message: releases the session only if it still belongs to the port that is open
        // now.
        case 4:
            GpioPort gpioPort2 = null;
            try {
                gpioPort2 = (GpioPort) msg.obj;
                if (gpioPort2 != null) {
                    if (gpioPort2 != this.fGpioPort)
                        gpioPort2 = null;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                gpioPort2 = null;
            }

            if (gpioPort2 != null)
                release();
        }
    }

    /**
     * Open port to start scan session using the passed ScanCallBack to receive
     * callbacks.
     * 
     * @param gpioManager
     *            instance
     * @param timeout
     *            in milliseconds
     * @param listener
     *            for callbacks
     * 
     * @return true if successfully started scan process
     */
    public synchronized boolean open(GpioManager gpioManager,
            long timeout, ScanCallback listener) {

        // Fixed device path of the scanner port.
        final String sPort = "/dev/barcode_scanner";

        // Cannot start scan if by-device scan active already
        if (fListener != null || fGpioPort != null)
            return (false);

        // Try to open GPIO port to start scanning
        try {
            // A failure to open leaves the port null, so the method returns false.
            fGpioPort = gpioManager.openGpioPort(sPort);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // To be started: register listener and send messages to start and
        // release scan session
        if (fGpioPort != null) {
            fListener = listener;
            // The 500 ms start delay and the timeout message are both tied to this port, so a
            // later session ignores them.
            super.sendMessageDelayed(super.obtainMessage(1, 
                    fGpioPort), 500);
            super.sendMessageDelayed(super.obtainMessage(4,
                    fGpioPort), timeout);
        }

        return (fGpioPort != null);
    }

    /**
     * Stop scan session by stopping scan process and releasing port and
     * callbacks.
     * 
     * @return true if port was released, false if no port was open.
     */
    public synchronized boolean release() {
        // Check for port to be released
        if (fGpioPort == null)
            return (false);

        // Stop scanning and release port
        this.fGpioPort.stopScan();
        // Fields are cleared after stopping, so a second release returns false.
        this.fGpioPort.clearScanFlag();
        this.fGpioPort = null;
        this.fListener = null;

        // Port released
        return (true);
    }
}
