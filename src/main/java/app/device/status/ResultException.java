package app.device.status;

/**
 *  Exception carrying a {@link ResultCode}.
 */
public class ResultException extends Exception {

    private ResultCode code;

    /**
     * Creates a new connection exception.
     *
     * @param resultCode The connection error code.
     */
    public ResultException(ResultCode resultCode) {
        // The message is the code's toString text, so a null code throws NullPointerException
        // before the field is set.
        super(resultCode.toString());
        code = resultCode;
    }

    /**
     * Returns the connection error code.
     *
     * @return The connection error code.
     */
    public ResultCode getCode() {
        return code;
    }

}
