package comm.bluetooth.adapter;

import android.util.Log;

import com.lib.comm.ConnectionException;

import bluetooth.legacy.rfcomm.client.Connection;
import bluetooth.legacy.rfcomm.client.PairingCallback;

/**
 * Tracks pairing state of one remote device and opens its connection once pairing is done.
 */
class PairingListener implements PairingCallback
{
	final LibraryRemoteDevice owner; 
	private boolean paired;
	private String pinMessage;
	
	public PairingListener( LibraryRemoteDevice owner)
	{
		this.owner = owner;
		this.pinMessage = null;
		this.paired = false;

		// Seeded from the device before the callback is installed, so an already paired device
		// does not wait.
		paired = owner.device.isPaired();	// Get the state

		owner.device.setPairingCallback( this);
	}

	@Override
	public void onPaired()
	{
		Log.i("TEC-IT Bluetooth V1", "paired");		
		paired = true;
	}

	@Override
	public void onPinRequested()
	{
		Log.i("TEC-IT Bluetooth V1", "pinRequested");
		pinMessage = "PIN requested";
	}

	/**
	 * Waits until the device is paired and then opens the connection.
	 * Fails with a ConnectionException if a PIN is requested.
	 */
	public Connection waitForConnection()
	{
		try
		{
			// Polls once per second; there is no timeout, so this loops until paired or a PIN is
			// requested.
			while ( ! paired)
			{
				try
				{
					Thread.sleep( 1000L);
					if (pinMessage != null)
					{
						throw new ConnectionException( pinMessage);
					}
				}
				catch ( ConnectionException e)
				{
					// Rethrown so the generic handler below does not swallow it and keep looping.
					throw e;
				}
				catch ( InterruptedException e)
				{
					// Restore the interrupt status and stop waiting.
					Thread.currentThread().interrupt();
					throw e;
				}
				catch ( Throwable t)
				{
					Log.e("TEC-IT Bluetooth V1", "Sleep error", t);
				}
			}
			// The connection is opened only after pairing, with the fixed argument 0x1101.
			return owner.device.openConnection( 0x1101);
		}
		catch ( Throwable thrown)
		{
			// Lets checked exceptions escape a method that declares none.
			throw sneakyThrow( thrown);
		}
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
