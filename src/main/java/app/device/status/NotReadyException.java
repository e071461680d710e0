package app.device.status;

/**
 * Exception thrown when no client is connected.
 */
public class NotReadyException extends TransportException {

    /**
     * This carries the NO_CLIENT_CONNECTED transport code with the message "No client connected".
     */
    public NotReadyException() {
        super(ErrorType.NO_CLIENT_CONNECTED);
    }
}
