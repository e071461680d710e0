/*
 * Server contract: accept yields one BluetoothSocket2 per client, and close releases the socket.
 */
package com.lib.comm;

/**
 * A listening Bluetooth server socket.
 */
public interface BluetoothServerSocket2
{
	BluetoothSocket2 accept() throws ConnectionException;

	void close() throws ConnectionException;
}
