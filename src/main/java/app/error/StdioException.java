package app.error;

/** Checked exception carrying an error message. */
public class StdioException extends Exception {

	/**
	 * The message is passed unchanged to Exception, so getMessage() returns it as given.
	 */
	public StdioException( String message) {
		super( message );
	}

}
