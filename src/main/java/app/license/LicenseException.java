/*
 * Checked exception for license failures that can carry a separate detail text, which
 * getDisplayMessage prefers over the message, such as a server's rejection text.
 */
package app.license;

public class LicenseException extends Exception {
    private String detail;

    public LicenseException(String message ) { 
        super(message); 
    }
    
    public LicenseException(String message, String detail) {
        super(message);
        this.detail = detail;
    }

    public LicenseException(String message, Throwable t ) { 
        super(message, t); 
    }

    public String getDisplayMessage() {
        return this.detail != null ? this.detail : super.getMessage();
    }
    
    public String getDetail() {
        return this.detail;
    }
}
