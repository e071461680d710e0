package app.stdio.state;

/**
 * Holds a snapshot of one device; only the name can be changed after construction.
 */
public class BluetoothDeviceInfo {

	/**
	 * mac address of the device
	 */
	private String address;

	/**
	 * human readable name for the device
	 */
	private String name;

	/**
	 * Bluetooth device class of the device,
    see  BluetoothClass for more details (android class)
	 */
	private int deviceClass;

	/**
	 * Constructor
	 */
	public BluetoothDeviceInfo(String address, String name, int deviceClass) {
		this.address = address;
		this.name = name;
		// The device class is kept as the raw integer from the platform.
		this.deviceClass = deviceClass;
	}

	/**
	 * @return the mac address of the device
	 */
	public String getAddress() {
		return this.address;
	}

	/**
	 * @return the Bluetooth device class of the device
	 */
	public int getDeviceClass() {
		return this.deviceClass;
	}

	/**
	 * @return an optinal human readable name for the device
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @param name the name description
	 */
	public void setName( String name) {
		this.name = name;
	}
}
