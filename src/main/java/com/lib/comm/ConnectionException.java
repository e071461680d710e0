/*
 * Checked exception carrying a message and, optionally, the underlying cause.
 */
package com.lib.comm;

/**
 * Failure of a Bluetooth adapter, device or socket operation.
 */
public class ConnectionException extends Exception
{
	public ConnectionException( String message)
	{
		super( message);
	}

	/**
	 * Keeps the lower-level error as cause so it shows in stack traces.
	 */
	public ConnectionException( String message, Throwable cause)
	{
		super( message, cause);
	}
}
