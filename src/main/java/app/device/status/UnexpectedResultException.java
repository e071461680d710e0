package app.device.status;

/**
 * Exception thrown on an unexpected error.
 */
public class UnexpectedResultException extends ResultException {

    /**
     * The message is fixed to "Unexpected error."
     */
    public UnexpectedResultException() {
        super(ResultCode.UNEXPECTED);
    }
}
