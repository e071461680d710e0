/*
 * Wraps an Android Context and, on request, builds a BluetoothDeviceFactory over it, so callers
 * get a DeviceFactory for creating devices and server sockets without knowing the platform class.
 */
package app.core.bluetooth.platform;

import android.content.Context;

import com.lib.comm.ConnectionException;
import com.lib.comm.device.DeviceFactory;

import comm.bluetooth.android.BluetoothDeviceFactory;

/**
 * Picks the device factory for the platform Bluetooth adapter of a context.
 */
public class BluetoothAdapterFactory {

	private Context context;

	/**
	 * Private, so instances come only from forContext.
	 */
	private BluetoothAdapterFactory( Context context ) {
		this.context = context;
	}

	public static BluetoothAdapterFactory forContext( Context context ) {
		return new BluetoothAdapterFactory( context );
	}

	/**
	 * @return the factory of the platform adapter, whose devices may use insecure sockets
	 * @throws ConnectionException if the platform has no Bluetooth adapter
	 */
	public DeviceFactory getAdapter() throws ConnectionException {
		// A new factory is built on every call; nothing is cached here.
		return new BluetoothDeviceFactory( this.context );
	}
}
