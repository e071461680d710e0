package app.stdio.platform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.lib.comm.BluetoothConnection;
import com.lib.comm.BluetoothServerSocket2;
import com.lib.comm.ConnectionException;
import com.lib.comm.device.DeviceFactory;
import app.core.bluetooth.platform.BluetoothAdapterFactory;
import app.stdio.state.AdapterSource;
import app.stdio.state.BluetoothDeviceInfo;
import app.stdio.state.ConnectionState;

import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Source of the platform Bluetooth adapter and its state.
 * If no adapter could be allocated, the state is NOT_AVAILABLE
 */
public class BluetoothAdapterSource implements AdapterSource {

	private static final Logger LOG = LoggerRegistry.getLogger( "StdIO" );

	/**
	 * the platform adapter instance, allocated only once
	 */
	private DeviceFactory adapter;

	/**
	 * When created, this source allocates the platform adapter
	 */
	public BluetoothAdapterSource(Context context) {
		// A failure to get the adapter is only logged; adapter stays null and getState reports
		// NOT_AVAILABLE.
		BluetoothAdapterFactory adapterFactory = BluetoothAdapterFactory.forContext( context );
		try {
			this.adapter = adapterFactory.getAdapter();
		}
		catch( ConnectionException e ) {
			LOG.error( "Error getting BT adapter", e.getMessage() );
		}
	}

	/**
	 * retrieve all paired devices from the system
	 * @return a list of paired devices (possibly empty if no paired devices)
	 */
	public List getPairedDevices() {
		List pairedDevices = new ArrayList();
		// This uses the system default adapter, not the one allocated in the constructor, so the
		// list can be filled even when adapter is null.
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
		// With no default adapter the list is returned empty.
		if( ba != null ) {
			try {
				Iterator<BluetoothDevice> btDeviceIterator = ba.getBondedDevices().iterator();
				while( btDeviceIterator.hasNext() ) {
					BluetoothDevice device = btDeviceIterator.next();
					// Each bonded device becomes a BluetoothDeviceInfo with address, name and
					// numeric device class.
					pairedDevices.add( new BluetoothDeviceInfo(device.getAddress(), device.getName(), device.getBluetoothClass().getDeviceClass() ) );
				}
			}
			catch( SecurityException e ) {
				// no permission to access the paired devices: keep what was collected
			}
		}
      // The size is logged at error level on every call.
      LOG.error( " List<BluetoothDeviceInfo> pairedDevices size: " + pairedDevices.size());
		return pairedDevices;
	}

	/**
	 * current state of this adapter
	 */
	@Override
	public ConnectionState getState() {
		try {
	      // A null adapter means allocation failed in the constructor.
	      if( this.adapter == null ) {
	      	return ConnectionState.NOT_AVAILABLE;
	      }
	      else if( this.adapter.isEnabled() ) {
	      	return ConnectionState.READY;
	      }
	      else {
	      	return ConnectionState.DISABLED;
	      }
		}
		catch( RuntimeException e ) {
			// Any runtime failure while asking the adapter maps to UNKNOWN instead of propagating.
			return ConnectionState.UNKNOWN;
		}
	}

	/**
	 * open a connection channel on this adapter
	 * @param address address of the remote device
	 * @param insecure whether an insecure channel is requested
	 * @return the connection wrapper, or null if no adapter is available
	 */
	public BluetoothConnection openChannel( String address, boolean insecure ) throws ConnectionException {
		// Callers must handle a null return when no adapter could be allocated.
		if( this.adapter != null )
			return this.adapter.createDevice( address, insecure );
		else
			return null;
	}

	/**
	 * open a server session on this adapter
	 * @param linkService
	 * @return the socket allocated for the service, or null if no adapter is available
	 */
	public BluetoothServerSocket2 openSession( String linkService ) throws ConnectionException {
		if( this.adapter != null )
			return this.adapter.createServer( linkService );
		else
			return null;
	}
}
