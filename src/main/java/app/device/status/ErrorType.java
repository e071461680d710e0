package app.device.status;

/**
 * Types of physical connection errors.
 */
public enum ErrorType {

    /**
     * Unspecified error.
     */
    FAILED,

    /**
     * Operation timed out.
     */
    TIMEOUT,

    /**
     * Network unreachable.
     */
    NET_UNREACH,

    /**
     * Host unreachable.
     */
    HOST_UNREACH,

    /**
     * Connection closed.
     */
    CONN_CLOSED,

    /**
     * Connection aborted.
     */
    CONN_ABORTED,

    /**
     * Connection refused.
     */
    CONN_REFUSED,

    /**
     * Authentication failed.
     */
    AUTH_FAILED,

    /**
     * SSL failed.
     */
    SSL_FAILED,

    /**
     * Not connected.
     */
    NOT_CONNECTED,

    /**
     * No client connected.
     */
    NO_CLIENT_CONNECTED,

    /**
     * IO Error.
     */
    IO_ERROR,

    /**
     * Invalid charset.
     */
    INVALID_CHARSET,

    /**
     * Invalid content type.
     */
    INVALID_CONTENT_TYPE;


    /**
     * Returns a human-readable string representation of the error type.
     *
     * @return String indicating the error type.
     */
    @Override
    public String toString() {
        // These strings become TransportException messages through its constructors. Unlike
        // ResultCode and ConfigErrorCode, they carry no trailing period. Any constant without a
        // case here falls through to "Unknown error", so a new constant needs its own case to get
        // a specific message.
        switch (this) {
            case FAILED:
                return "Unspecified error";
            case TIMEOUT:
                return "Timeout";
            case NET_UNREACH:
                return "Network unreachable";
            case HOST_UNREACH:
                return "Host unreachable";
            case CONN_CLOSED:
                return "Connection closed";
            case CONN_ABORTED:
                return "Connection aborted";
            case CONN_REFUSED:
                return "Connection refused";
            case AUTH_FAILED:
                return "Authentication failed";
            case SSL_FAILED:
                return "SSL failed";
            case NOT_CONNECTED:
                return "Not connected";
            case NO_CLIENT_CONNECTED:
                return "No client connected";
            case IO_ERROR:
                return "IO error";
            case INVALID_CHARSET:
                return "Invalid charset";
            default:
                return "Unknown error";
        }
    }
}
