package app.device.status;

/**
 * Exception thrown when a key cannot be found.
 */
public class MissingDeviceException extends Exception {

    public MissingDeviceException(String deviceKey) {
        // A null key is formatted as "null" in the message.
        super(String.format("Key %s not found.", deviceKey));
    }
}
