package app.device.status;

/**
 * Exception thrown when a connection is not established.
 */
public class NotConnectedException extends TransportException {

    public NotConnectedException() {
        super(ErrorType.NOT_CONNECTED);
    }

    /**
     * The code is always NOT_CONNECTED, whatever the cause.
     */
    public NotConnectedException(Throwable cause) {
        super(ErrorType.NOT_CONNECTED, cause);
    }
}
