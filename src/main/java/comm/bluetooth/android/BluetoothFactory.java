package comm.bluetooth.android;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.Context;

import com.lib.comm.BluetoothConnection;
import com.lib.comm.BluetoothServerSocket2;
import com.lib.comm.ConnectionException;
import com.lib.comm.device.DeviceFactory;

import java.util.UUID;

/**
 * Factory for the platform Bluetooth adapter using the serial port profile UUID below.
 */
@SuppressLint("NewApi")
public class BluetoothFactory extends DeviceFactory
{
	/**
	 * Shared by server and client sockets so both sides use the same service record.
	 */
	protected static final UUID serviceUuid = UUID.fromString( "00001101-0000-1000-8000-00805F9B34FB");
	protected BluetoothAdapter adapter;
	
	public BluetoothFactory( Context ctx) throws ConnectionException
	{
		adapter = BluetoothAdapter.getDefaultAdapter();
		// No default adapter means the hardware has no Bluetooth; fail at construction rather than
		// later.
		if ( adapter == null)
		{
			throw new ConnectionException( "Bluetooth is not supported on this hardware platform");
		}
	}

	@Override
	public BluetoothServerSocket2 createServer( String serviceName) throws ConnectionException
	{
		BluetoothServerSocket serverSocket;
		try
		{
			// Registers the service under the given name and the shared UUID.
			serverSocket = adapter.listenUsingRfcommWithServiceRecord( serviceName, serviceUuid);
			return new BluetoothServer( serverSocket);
		}
		catch (Exception e)
		{
			throw new ConnectionException("Error while creating bluetooth server", e);
		}
	}

	@Override
	public boolean isEnabled()
	{
		return adapter.isEnabled();
	}

	@Override
	public BluetoothConnection createDevice( String address, boolean insecure)
	{
		BluetoothDevice device = adapter.getRemoteDevice( address);
		return new BluetoothRemoteDevice( adapter, device);
	}
}
