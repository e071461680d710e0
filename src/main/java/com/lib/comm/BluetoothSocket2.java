/*
 * Contract for one accepted client connection: peer address and name, its two streams, and close.
 */
package com.lib.comm;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A client socket accepted by a BluetoothServerSocket2.
 */
public interface BluetoothSocket2
{
	String getAddress();

	String getName();

	InputStream openInputStream() throws ConnectionException;

	OutputStream openOutputStream() throws ConnectionException;

	void close();
}
