package app.device.status;

/**
 * Exception thrown when a service is not connected.
 */
public class ServiceNotConnectedException extends ResultException {

    /**
     * The message is fixed to "Service not connected."
     */
    public ServiceNotConnectedException() {
        super(ResultCode.SERVICE_NOT_CONNECTED);
    }
}
