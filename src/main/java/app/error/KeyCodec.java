/*
 * Decodes a Base64 license key with Android's DEFAULT flags and reports malformed input as
 * StdioException.
 */
package app.error;

import android.util.Base64;

/** Turns the Base64 text of a license key into the key's bytes. */
public class KeyCodec {

	/**
	 * The bytes start with the six digits of the expiry date, followed by the signature.
	 */
	public static byte[] decode( String licenseKey) throws StdioException {
		try {
			return Base64.decode( licenseKey, Base64.DEFAULT);
		} catch (IllegalArgumentException ex) {
			// Only the message of the IllegalArgumentException is kept; the exception is not
			// passed on as cause.
			throw new StdioException( "Invalid license key encoding: " + ex.getMessage());
		}
	}

}
