/*
 * Abstract factory for one Bluetooth adapter: it creates client connections by address, opens
 * named server sockets and reports whether the adapter is enabled.
 */
package com.lib.comm.device;

import com.lib.comm.BluetoothConnection;
import com.lib.comm.BluetoothServerSocket2;
import com.lib.comm.ConnectionException;

/**
 * Makes client devices and server sockets on one Bluetooth adapter.
 */
public abstract class DeviceFactory
{
	public abstract BluetoothConnection createDevice( String address, boolean insecure) throws ConnectionException;

	public abstract BluetoothServerSocket2 createServer( String serviceName) throws ConnectionException;

	public abstract boolean isEnabled();
}
