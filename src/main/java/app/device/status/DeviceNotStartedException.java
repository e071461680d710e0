package app.device.status;

/**
 * Exception thrown when a device is not started.
 */
public class DeviceNotStartedException extends ResultException {

    /**
     * The message is fixed to "Device not started."
     */
    public DeviceNotStartedException() {
        super(ResultCode.DEVICE_NOT_STARTED);
    }
}
