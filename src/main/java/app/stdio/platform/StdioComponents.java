/*
 * Hands out platform objects built from an Android Context, creating each one on first request and
 * reusing it after that. The adapter source and the connectivity source are cached per instance.
 * The default device settings are cached in a static field, so every instance shares the object
 * built from whichever instance asks first. PlatformHolder keeps the instance that the rest of the
 * code reaches.
 */
package app.stdio.platform;

import android.content.Context;
import android.content.res.Resources;

import app.stdio.OverflowPolicy;
import comm.channel.DeviceSettings;
import app.connection.DataSourceType;
import app.stdio.state.AdapterSource;

import com.milerio.android.bluepiano.full.R;

/**
 * This class is used as a global access point to the 
 * android specific objects
 * @see app.stdio.PlatformHolder holds the real instance of this class
 */
public class StdioComponents {

	/**
	 * To allocate android resources
	 */
	Context context;

	/**
	 * To access bluetooth adapter details
	 */
	AdapterSource adapterSource;
	/**
	 * To access connectivity state (network)
	 */
	ConnectivityStateSource connectivitySource;
	/**
	 * a default setting for a stdio device
	 */
	private static DeviceSettings defaultSettings;

	/**
	 * create an instance of plugin characteristics
	 */
	public StdioComponents(Context context) {
		this.context = context;
		// Both sources stay null until their getters are first called, so nothing touches
		// Bluetooth or networking at construction.
		this.adapterSource = null;
		this.connectivitySource = null;
	}

	/**
	 * @return the bluetooth adapter source
	 */
	public AdapterSource getAdapterSource() {
		if( this.adapterSource == null ) {
			// BluetoothAdapterSource allocates the platform adapter in its constructor, so that
			// work happens only on this first call; AdapterRegistry also caches the result.
			this.adapterSource = new BluetoothAdapterSource( context );
		}
		return this.adapterSource;
	}

	/**
	 * @return a default settings for a stdio device
	 */
	public DeviceSettings getDefaultSettings() {
		// A static field, so the settings are read from resources once per process, and every
		// caller then gets the same mutable object.
		if( defaultSettings == null ) {
			Resources resources = this.context.getResources();

			// The resource string must exactly match a DataSourceType constant name, or valueOf
			// throws IllegalArgumentException and the field stays null.
			defaultSettings = DeviceSettings.forType(
				DataSourceType.valueOf(
					resources.getString( R.string.stdio_preferences_DEFAULT_DEVICE_TYPE )
				)
			);

			defaultSettings.setName(
				resources.getString( R.string.stdio_preferences_DEFAULT_DEVICE_NAME ));

			defaultSettings.setReconnectEnabled(
				resources.getBoolean( R.bool.stdio_preferences_DEFAULT_DEVICE_ENABLED ));

			defaultSettings.setConnectAttempts(
				resources.getInteger( R.integer.stdio_preferences_DEFAULT_CONNECT_ATTEMPTS ));

			defaultSettings.setConnectTimeout(
				resources.getInteger( R.integer.stdio_preferences_DEFAULT_CONNECT_TIMEOUT ));

			defaultSettings.setConnectDelay(
				resources.getInteger( R.integer.stdio_preferences_DEFAULT_CONNECT_DELAY ));

			defaultSettings.setReconnectAttempts(
				resources.getInteger( R.integer.stdio_preferences_DEFAULT_RECONNECT_ATTEMPTS ));

			defaultSettings.setReconnectDelay(
				resources.getInteger( R.integer.stdio_preferences_DEFAULT_RECONNECT_DELAY ));

			// The same enabled boolean resource also sets reconnectEnabled above, so both flags
			// always start with equal values.
			defaultSettings.setEnabled(
				resources.getBoolean( R.bool.stdio_preferences_DEFAULT_DEVICE_ENABLED ));

			defaultSettings.setDataTimeoutEnabled(
				resources.getBoolean( R.bool.stdio_preferences_DEFAULT_DATA_TIMEOUT_ENABLED ));

			defaultSettings.setDataTimeout(
				resources.getInteger( R.integer.stdio_preferences_DEFAULT_DATA_TIMEOUT ));

			defaultSettings.setDataSizeEnabled(
				resources.getBoolean( R.bool.stdio_preferences_DEFAULT_DATA_SIZE_ENABLED ));

			defaultSettings.setDataSize(
				resources.getInteger( R.integer.stdio_preferences_DEFAULT_DATA_SIZE ));

			defaultSettings.setDataDelimiterEnabled(
				resources.getBoolean(R.bool.stdio_preferences_DEFAULT_DATA_DELIMITER_ENABLED));

			defaultSettings.setDelimiter(
				resources.getString( R.string.stdio_preferences_DEFAULT_DATA_DELIMITER ));

			defaultSettings.setIncludeDelimiter(
				resources.getBoolean( R.bool.stdio_preferences_DEFAULT_DATA_INCLUDE_DELIMITER ));

			String rbPolicy = resources.getString( R.string.stdio_preferences_DEFAULT_READ_BUFFER_POLICY );
			int rbCapacity = resources.getInteger( R.integer.stdio_preferences_DEFAULT_READ_BUFFER_CAPACITY );

			// The policy string must exactly match an OverflowPolicy constant (GROW, BLOCK,
			// DISCARD or OVERWRITE), or valueOf throws IllegalArgumentException after
			// defaultSettings has already been assigned.
			defaultSettings.setReadBufferPolicy( OverflowPolicy.valueOf(rbPolicy) );
			defaultSettings.setReadBufferCapacity( rbCapacity );
		}
		return defaultSettings;
	}

	/**
	 * Get the source for connectivity state
	 */
	public ConnectivityStateSource getConnectivitySource() {
		if( connectivitySource == null ) {
			// ConnectivityStateSource reports NOT_AVAILABLE if the connectivity system service is
			// missing.
			connectivitySource = new ConnectivityStateSource( this.context );
		}
		return connectivitySource;
	}
}
