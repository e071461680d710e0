package comm.bluetooth.android;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.lib.comm.BluetoothServerSocket2;
import com.lib.comm.BluetoothSocket2;
import com.lib.comm.ConnectionException;

/**
 * Wraps a platform server socket and hands out accepted clients as devices.
 */
public class BluetoothServer implements BluetoothServerSocket2
{
	private BluetoothServerSocket serverSocket;

	protected BluetoothServer( BluetoothServerSocket serverSocket)
	{
		this.serverSocket = serverSocket;
	}

	public BluetoothSocket2 accept() throws ConnectionException
	{
		BluetoothSocket socket;
		try
		{
			socket = serverSocket.accept();
			// A null socket from accept is passed through as null.
			return socket != null ? new BluetoothRemoteDevice( socket.getRemoteDevice(), socket) : null;
		}
		catch (Exception e)
		{
			throw new ConnectionException("Error while accepting bluetooth client", e);
		}				
	}

	public void close() throws ConnectionException
	{
		if ( serverSocket != null)
		{
			try
			{
				serverSocket.close();
			}
			catch (Exception e)
			{
				throw new ConnectionException("Error while closing socket", e);
			}
			finally
			{
				// Cleared even when close fails, so close can be called again safely as a no-op.
				serverSocket = null;
			}
		}
	}
}
