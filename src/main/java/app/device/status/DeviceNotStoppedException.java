package app.device.status;

/**
 * Exception thrown when a device is not stopped.
 */
public class DeviceNotStoppedException extends ResultException {

    /**
     * The message is fixed to "Device not stopped."
     */
    public DeviceNotStoppedException() {
        super(ResultCode.DEVICE_NOT_STOPPED);
    }
}
