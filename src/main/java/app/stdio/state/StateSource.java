package app.stdio.state;

/**
 * simple interface to access the state of a device
 */
public interface StateSource {
	/**
	 * @return the current device state
	 */
	public ConnectionState getState();
}
