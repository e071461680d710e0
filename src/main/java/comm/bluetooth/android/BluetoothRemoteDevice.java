package comm.bluetooth.android;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.lib.comm.BluetoothConnection;
import com.lib.comm.BluetoothSocket2;
import com.lib.comm.ConnectionException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Platform Bluetooth connection, used both for outgoing devices and for sockets accepted by a
 * server.
 */
@SuppressLint("NewApi")
public class BluetoothRemoteDevice implements BluetoothConnection, BluetoothSocket2
{
	protected BluetoothAdapter adapter;
	private BluetoothDevice device;
	private BluetoothSocket socket;	

	protected BluetoothRemoteDevice( BluetoothAdapter adapter, BluetoothDevice device)
	{
		this.adapter = adapter;
		this.device = device;
		this.socket = null;
	}

	protected BluetoothSocket connectSocket( BluetoothDevice device) throws ConnectionException
	{
		BluetoothSocket socket = null;
		try
		{
			socket = device.createRfcommSocketToServiceRecord( BluetoothFactory.serviceUuid);
			// Discovery is cancelled before connecting since an ongoing scan slows or breaks the
			// connect.
			adapter.cancelDiscovery();
			socket.connect();
			return socket;
		}
		catch (Exception e)
		{
			// A socket created but not connected is closed so it does not leak.
			if ( socket != null)
			{
				try
				{
					socket.close();
				}
				catch (Exception e2)
				{
					e2.printStackTrace();
				}
			}
			throw new ConnectionException( "Error while opening insecure/secure socket", e);
		}
	}
	
	@Override
	public boolean isPaired()
	{
		return device.getBondState() == BluetoothDevice.BOND_BONDED;
	}

	@Override
	public String getAddress()
	{
		return device.getAddress();
	}

	@Override
	public OutputStream openOutputStream() throws ConnectionException
	{
		try
		{
			return socket.getOutputStream();
		}
		catch ( Exception e)
		{
			throw new ConnectionException("Error while getting the output stream", e);
		}
	}

	@Override
	public InputStream openInputStream() throws ConnectionException
	{
		try
		{
			return socket.getInputStream();
		}
		catch ( Exception e)
		{
			throw new ConnectionException("Error while getting the input stream", e);
		}
	}

	@Override
	public void closeSocket()
	{
		try
		{
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (Exception e)
				{
					// Wrapped and rethrown unchecked below; the field is cleared in any case so a
					// later connect starts fresh.
					throw new ConnectionException("Error while closing socket", e);
				}
				finally
				{
					socket = null;
				}
			}
		}
		catch ( Throwable thrown)
		{
			throw sneakyThrow( thrown);
		}
	}

	@Override
	public void connect() throws ConnectionException
	{
		String address = getAddress();
		// Refreshes the device object from the adapter; adapter is null for accepted sockets, so
		// connect only works on devices made by a factory.
		device = adapter.getRemoteDevice( address);
		if ( socket == null)
		{
			// An open socket is reused; connect does not reconnect.
			socket = connectSocket( device);
		}
	}

	@Override
	public String getName()
	{
		return device.getName();
	}

	@Override
	public String toString()
	{
		return device.getName();
	}
	
	/**
	 * Used for accepted server connections, which already hold a connected socket.
	 */
	protected BluetoothRemoteDevice( BluetoothDevice device, BluetoothSocket socket)
	{
		this.adapter = null;
		this.device = device;
		this.socket = socket;
	}

	@Override
	public void close()
	{
		closeSocket();
	}

	/**
	 * Rethrows a checked exception without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
