package app.device.status;

/**
 * Exception thrown when a device is not configured.
 */
public class DeviceNotConfiguredException extends ResultException {

    /**
     * The message is fixed to "Device not configured."
     */
    public DeviceNotConfiguredException() {
        super(ResultCode.DEVICE_NOT_CONFIGURED);
    }
}
