package comm.bluetooth.android;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.lib.comm.ConnectionException;

/**
 * Tries an insecure socket first when requested and falls back to the secure one on failure.
 */
@SuppressLint("NewApi")
public class InsecureBluetoothRemoteDevice extends BluetoothRemoteDevice
{
	private boolean insecure;

	protected InsecureBluetoothRemoteDevice( BluetoothAdapter adapter, BluetoothDevice device, boolean insecure)
	{
		super( adapter, device);
		this.insecure = insecure;
	}

	@Override
	protected BluetoothSocket connectSocket( BluetoothDevice device) throws ConnectionException
	{
		if ( insecure)
		{
			BluetoothSocket socket = null;
			try
			{
				socket = device.createInsecureRfcommSocketToServiceRecord( BluetoothFactory.serviceUuid);
				adapter.cancelDiscovery();
				socket.connect();
				return socket;
			}
			catch (Exception e)
			{
				// The failed insecure socket is closed and the error is dropped, so only the
				// fallback can throw.
				if ( socket != null)
				{
					try
					{
						socket.close();
					}
					catch (Exception e2)
					{
						e.printStackTrace();
					}
				}
			}
		}
		return super.connectSocket( device);
	}

}
