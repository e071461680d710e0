package app.device.status;

/**
 * Exception thrown for an invalid handle.
 */
public class InvalidHandleException extends ResultException {

    /**
     * The message is fixed to "Invalid handle."
     */
    public InvalidHandleException() {
        super(ResultCode.INVALID_HANDLE);
    }
}
