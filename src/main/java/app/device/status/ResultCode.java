package app.device.status;

/**
 * Logical connection error codes.
 */
public enum ResultCode {

    /**
     * No error.
     */
    OK,

    /**
     * Service not connected.
     */
    SERVICE_NOT_CONNECTED,

    /**
     * Invalid handle.
     */
    INVALID_HANDLE,

    /**
     * Device not configured.
     */
    DEVICE_NOT_CONFIGURED,

    /**
     * Device not started.
     */
    DEVICE_NOT_STARTED,

    /**
     * Device not stopped.
     */
    DEVICE_NOT_STOPPED,

    /**
     * No client connected.
     */
    NO_CLIENT_CONNECTED,

    /**
     * Unexpected error.
     */
    UNEXPECTED;

    /**
     * Returns a human-readable string representation of the error.
     *
     * @return String indicating the error.
     */
    @Override
    public String toString() {

        // Each constant has its own message. The default branch runs only for a constant that has
        // no case here. OK maps to "Success." although it is not an error.
        switch (this) {
            case OK:
                return "Success.";
            case SERVICE_NOT_CONNECTED:
                return "Service not connected.";
            case INVALID_HANDLE:
                return "Invalid handle.";
            case DEVICE_NOT_CONFIGURED:
                return "Device not configured.";
            case DEVICE_NOT_STARTED:
                return "Device not started.";
            case DEVICE_NOT_STOPPED:
                return "Device not stopped.";
            case NO_CLIENT_CONNECTED:
                return "No client connected.";
            case UNEXPECTED:
                return "Unexpected error.";
            default:
                return "Unknown error";
        }
    }
}
