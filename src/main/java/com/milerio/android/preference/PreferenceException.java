/*
 * Checked exception for preference failures. One constructor takes a ready message; the other
 * builds the message from the key and the refused value and keeps the cause.
 */
package com.milerio.android.preference;

/**
 * Thrown when a preference filter cannot be set up, or when a preference holds a value that
 * cannot be read or a preferences file cannot be read or written.
 */
public class PreferenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public PreferenceException( final String message ) {
		super( message );
	}

	/**
	 * @param key
	 *          {@link String}. Key of the preference.
	 * @param value
	 *          {@link String}. The value refused; may be <code>null</code>.
	 * @param cause
	 *          {@link Throwable}. Cause, if any.
	 */
	public PreferenceException( final String key, final String value, final Throwable cause ) {
		// A null value prints as null inside the quotes.
		super( "Invalid value '" + value + "' for preference '" + key + "'.", cause );
	}
}
