package app.stdio.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.stdio.state.ConnectionState;
import app.stdio.state.StateSource;

public class ConnectivityStateSource implements StateSource {
	
	/**
	 * the system connectivity service
	 */
	private ConnectivityManager connectivityManager;

	/**
	 * get an instance from platform context
	 */
	public ConnectivityStateSource(Context context) {
		// A null service leaves getState answering NOT_AVAILABLE.
		connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * 	map the state of the active network to a connection state
	 *	@return the current aggregated state
	 */
	@Override
	public ConnectionState getState() {
		if( connectivityManager != null ) {
			NetworkInfo networkInfo = null;
			
			try {
				networkInfo = connectivityManager.getActiveNetworkInfo();
			} catch (SecurityException e) {
				// Without permission to read network info the state cannot be known.
				return ConnectionState.UNKNOWN;
			}
			
			if( networkInfo != null ) {
				switch( networkInfo.getState() ) {
				// A suspended network still counts as READY.
				case CONNECTED:
				case SUSPENDED:
					return ConnectionState.READY;
					
				// Transitional states count as DISABLED, like a disconnected network.
				case CONNECTING:
				case DISCONNECTING:
				case DISCONNECTED:
					return ConnectionState.DISABLED;
					
				default:
					return ConnectionState.UNKNOWN;
					
				}
			}
			else {
				// No active network gives NOT_AVAILABLE, the same answer as a missing service.
				return ConnectionState.NOT_AVAILABLE;
			}
		} else {
			return ConnectionState.NOT_AVAILABLE;
		}
	}
}
