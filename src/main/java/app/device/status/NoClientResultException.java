package app.device.status;

/**
 * Exception thrown when no client is connected.
 */
public class NoClientResultException extends ResultException {

    /**
     * The message is fixed to "No client connected."
     */
    public NoClientResultException() {
        super(ResultCode.NO_CLIENT_CONNECTED);
    }
}
