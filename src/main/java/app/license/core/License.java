package app.license.core;

/**
 * Application license check.
 */
public interface License {

    /**
     * Checks whether the current user is allowed to use the application
     * and reports the result to the given callback.
     * @param callbackUI    ui callback
     * @return true, if the license could be checked (however not necessarily positively), 
     *         false, if the license is invalid
     */
    boolean validate(LicenseListener callbackUI);

    /**
     * Sets the license-specific value.
     * @param value the new value
     */
    void set(Object value);
    /**
     * Gets the license-specific value.
     */
    Object get();
    
    /**
     * Negative values mark states other than a real expiry, for example -2 in NoLicense and
     * MoasLicense.
     */
    long getExpiration();
    /**
     * Returns the type of this license.
     * @return the type of this license
     */
    int getType();
    /**
     * Releases this license's resources.
     */ 
    void release();

}
