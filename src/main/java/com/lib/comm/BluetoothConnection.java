/*
 * Client-side contract for one remote device: query it, connect, open its streams, then release
 * the socket or the whole connection.
 */
package com.lib.comm;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A remote Bluetooth device and its socket; the streams exist only between connect and close.
 */
public interface BluetoothConnection
{
	boolean isPaired();

	String getAddress();

	String getName();

	void connect() throws ConnectionException;

	InputStream openInputStream() throws ConnectionException;

	OutputStream openOutputStream() throws ConnectionException;

	void closeSocket();

	void close();
}
