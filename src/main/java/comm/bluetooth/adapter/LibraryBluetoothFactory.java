package comm.bluetooth.adapter;

import android.content.Context;

import io.info.StringFormatter;
import com.lib.comm.BluetoothConnection;
import com.lib.comm.BluetoothServerSocket2;
import com.lib.comm.ConnectionException;
import com.lib.comm.device.DeviceFactory;

import bluetooth.legacy.rfcomm.client.LocalBluetooth;
import bluetooth.legacy.rfcomm.client.RemoteDevice;

/**
 * Device factory backed by the external stack's local adapter; server sockets are not offered.
 */
public class LibraryBluetoothFactory extends DeviceFactory
{
	private LocalBluetooth adapter;
	
	public LibraryBluetoothFactory( Context ctx)
	{
		adapter = LocalBluetooth.getInstance( ctx);
	}

	@Override
	public BluetoothServerSocket2 createServer( String serviceName) throws ConnectionException
	{
		// Always fails, so callers of this factory cannot listen for incoming connections.
		throw new ConnectionException( "Not yet supported");
	}

	@Override
	public boolean isEnabled()
	{
		// Any failure from the adapter is reported as disabled rather than propagated.
		try
		{
			return adapter.isEnabled(); 				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}	

	@Override
	public BluetoothConnection createDevice( String address, boolean insecure) throws ConnectionException
	{
		RemoteDevice remote;
		try
		{
			// Errors from the lookup are wrapped with the address so the caller sees which device
			// failed.
			remote = adapter.getRemoteDevice( address);
			return new LibraryRemoteDevice(remote) ;
		}
		catch (Exception e)
		{
			throw new ConnectionException( StringFormatter.concat( "Failed create remote device ",  address), e);
		}
	}
}
