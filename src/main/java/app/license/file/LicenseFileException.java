/*
 * Checked error for reading or parsing license files, optionally wrapping the underlying cause.
 */
package app.license.file;

@SuppressWarnings("serial")
public class LicenseFileException extends Exception {

    public LicenseFileException(String message) {
        super(message);
    }

    public LicenseFileException(String message, Throwable original) {
        super(message, original);
    }

}
