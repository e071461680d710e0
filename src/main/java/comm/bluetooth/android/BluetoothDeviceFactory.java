package comm.bluetooth.android;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lib.comm.BluetoothConnection;
import com.lib.comm.ConnectionException;

/**
 * Variant whose devices may use insecure RFCOMM sockets, chosen per device.
 */
@SuppressLint("NewApi")
public class BluetoothDeviceFactory extends BluetoothFactory
{
	public BluetoothDeviceFactory( Context ctx) throws ConnectionException
	{
		super( ctx);
	}

	@Override
	public BluetoothConnection createDevice( String address, boolean insecure)
	{
		BluetoothDevice device = adapter.getRemoteDevice( address);
		return new InsecureBluetoothRemoteDevice( adapter, device, insecure);
	}	
}
