package app.stdio.state;

import app.stdio.PlatformHolder;
import app.stdio.platform.BluetoothAdapterSource;

import java.util.List;

/**
 * This class is used as a global access point to the 
 * platform adapter source
 * @see PlatformHolder holds the real instances
 */
public class AdapterRegistry {

	/**
	 * Once allocated, this component (datasource)
	 * is reused
	 */
	private static AdapterSource cachedAdapter;
	
	/**
	 * retrieve the adapter resource
	 */
	private static AdapterSource getAdapter() {
		// The adapter source is fetched once and reused for every later call, so init must have
		// run before the first call.
		if( cachedAdapter == null ) {
			cachedAdapter = PlatformHolder.getInstance().getCharacteristics().getAdapterSource();
		}
		return cachedAdapter;
	}

	
	/**
	 * @return a list of all parired bluetooth devices
	 */
	public static List getPairedDevices() {
		// This cast assumes the platform supplies a BluetoothAdapterSource; any other
		// AdapterSource throws ClassCastException.
		return ((BluetoothAdapterSource)getAdapter()).getPairedDevices();
	}
	
	/**
	 * 
	 * @return current state of the platform adapter
	 */
	public static ConnectionState getAdapterState() {
		return getAdapter().getState();
	}
	
}
