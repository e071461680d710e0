package app.license.core;

/**
 * Receives the outcome of License.validate. An invalid key is reported as a message with a null
 * error, and exceptions are passed as the error.
 */
public interface LicenseListener {
    /**
     * Called back by a license when it has been validated.
     * @param defaultLicense the reporting license
     * @param message        result message
     * @param error          error that occurred during validation, or null
     */
    void onResult(License defaultLicense, String message, Throwable error);
}
