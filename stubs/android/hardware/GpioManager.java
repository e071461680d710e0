// Stand-in for the scanner device firmware's android.hardware.GpioManager (system service "gpio"),
// which is in no SDK: on any other device the service is absent, so no port opens.
package android.hardware;

public class GpioManager {

    public GpioPort openGpioPort(String path) {
        return null;
    }
}
