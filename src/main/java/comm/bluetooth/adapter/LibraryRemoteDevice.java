package comm.bluetooth.adapter;

import com.lib.comm.BluetoothConnection;
import com.lib.comm.ConnectionException;

import bluetooth.legacy.rfcomm.client.Connection;
import bluetooth.legacy.rfcomm.client.RemoteDevice;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connection wrapper over a stack RemoteDevice; the socket exists only between connect and close.
 */
public class LibraryRemoteDevice implements BluetoothConnection
{
	RemoteDevice device;
	private Connection socket;
	private String address;
	
	protected LibraryRemoteDevice( RemoteDevice device)
	{
		this.device = device;
		this.socket = null;
		// The device name, not its address, is kept here and returned by getName and toString.
		this.address = device.getName();		
	}
	
	@Override
	public boolean isPaired()
	{
		return device.isPaired();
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
			// Requires a prior successful connect; with no socket the failure is wrapped as
			// ConnectionException.
			return socket.openOutputStream();
		}
		catch ( Exception e)
		{
			throw new ConnectionException( "getOutputStream", e);
		}
	}

	@Override
	public InputStream openInputStream() throws ConnectionException
	{
		try
		{
			return socket.openInputStream();
		}
		catch ( Exception e)
		{
			throw new ConnectionException( "getInputStream", e);			
		}
	}

	@Override
	public void closeSocket()
	{
		if (socket != null)
		{
			socket.close();
			socket = null;
		}
	}

	@Override
	public void connect() throws ConnectionException
	{
		// Connecting twice is a no-op while a socket is open.
		if ( socket != null)
		{
			return;
		}
		try
		{
			// Blocks until pairing completes; a requested PIN surfaces as an exception wrapped
			// here.
			socket = new PairingListener( this).waitForConnection();
		}
		catch ( Exception e)
		{
			throw new ConnectionException( "openSocket", e);
		}
	}

	@Override
	public String getName()
	{
		return address;
	}

	@Override
	public String toString()
	{
		return address;
	}
	
	@Override
	public void close()
	{
		closeSocket();
	}
}
