package app.device.status;

/**
 * Configuration error codes.
 */
public enum ConfigErrorCode {

    /**
     * Wrong device version.
     */
    UNKNOWN_DEVICE_VERSION,

    /**
     * Wrong data source version.
     */
    UNKNOWN_DATASOURCE_VERSION,

    /**
     * Wrong data source type.
     */
    UNKNOWN_DATASOURCE_TYPE,

    /**
     * Wrong request method.
     */
    UNKNOWN_REQUEST_METHOD,

    /**
     * Wrong response format.
     */
    UNKNOWN_RESPONSE_FORMAT,

    /**
     * Unknown data encoding.
     */
    UNKNOWN_DATA_ENCODING,

    /**
     * Invalid string format.
     */
    INVALID_STRING_FORMAT,

    /**
     * Wrong or missing device count value.
     */
    WRONG_OR_MISSING_DEVICE_COUNT;

    /**
     * Returns a human-readable string representation of the error.
     *
     * @return String indicating the error.
     */
    @Override
    public String toString() {

        // Each string becomes a ConfigException message. The default branch runs only for a
        // constant that has no case here. Every message ends with a period, which matches
        // ResultCode but not ErrorType, whose messages have none.
        switch (this) {
            case UNKNOWN_DEVICE_VERSION:
                return "Unknown device version.";
            case UNKNOWN_DATASOURCE_VERSION:
                return "Unknown data source version.";
            case UNKNOWN_DATASOURCE_TYPE:
                return "Unknown data source type.";
            case UNKNOWN_REQUEST_METHOD:
                return "Unknown request method.";
            case UNKNOWN_RESPONSE_FORMAT:
                return "Unknown response format.";
            case UNKNOWN_DATA_ENCODING:
                return "Unknown data encoding.";
            case INVALID_STRING_FORMAT:
                return "Invalid string format.";
            case WRONG_OR_MISSING_DEVICE_COUNT:
                return "Wrong or missing device count.";
            default:
                return "Unknown error";
        }
    }
}
