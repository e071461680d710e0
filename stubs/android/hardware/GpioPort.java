// Stand-in for the scanner device firmware's android.hardware.GpioPort, which is in no SDK:
// with the device absent, each call does nothing.
package android.hardware;

public class GpioPort {

    public void startScan() {
    }

    public void stopScan() {
    }

    public void clearScanFlag() {
    }
}
