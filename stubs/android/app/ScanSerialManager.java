// Stand-in for the scanner device firmware's android.app.ScanSerialManager (system service
// "scan_serial"), which is in no SDK: with the device absent, each call does nothing.
package android.app;

import android.os.IBinder;

public class ScanSerialManager {

    public void registerForReadSerialData(IBinder binder, int what) {
    }

    public void unRegisterForReadSerialData(IBinder binder) {
    }
}
