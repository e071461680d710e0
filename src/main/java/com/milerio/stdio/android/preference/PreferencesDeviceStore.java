package com.milerio.stdio.android.preference;

import app.device.status.ConfigErrorCode;
import app.device.status.ConfigException;
import app.device.status.MissingDeviceException;
import comm.channel.DeviceSettings;
import app.prefs.JsonSettings;

import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.commons.logger.LoggerRegistry;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Provides methods to persist device configurations in preferences and to
 * serialize and parse them to/from string.
 */
public class PreferencesDeviceStore {

	static {
		// Only makes sure the logger exists; the result is not kept.
		LoggerRegistry.getLogger("StdIO");
	}

	/** StdIO std preferences */
	private DefaultedPreferenceStore preferences;

	/**
	 * Creates and initializes this object with a {@link DefaultedPreferenceStore} to
	 * be used to save and load preferences.
	 * 
	 * @param preferences
	 *            default preference store to read and save device configs.
	 */
	public PreferencesDeviceStore(DefaultedPreferenceStore preferences) {
		super();
		this.preferences = preferences;
	}

	/**
	 * Parses the given {@link String} and creates a new {@link DeviceSettings}.
	 * 
	 * @param str a {@link String} with the serialized form of the
	 *            {@link DeviceSettings}: a JSON array with the values of all its properties.
	 * 
	 * @return the {@link DeviceSettings} read from the given {@link String}.
	 * 
	 * @throws ConfigException if it is not possible to create a new {@link DeviceSettings}
	 *            from given {@link String}.
	 */
	public static DeviceSettings parseConfig(String str) throws ConfigException {
		try {
			JsonSettings settings;
			// A null string yields settings built from an empty JsonSettings, so readFrom decides
			// the defaults instead of failing.
			if (str != null) {
				JSONArray values = new JSONArray(str);
				settings = new JsonSettings(values);
			} else {
				settings = new JsonSettings();
			}
			return DeviceSettings.readFrom(settings);
		} catch (JSONException e) {
			throw new ConfigException(ConfigErrorCode.INVALID_STRING_FORMAT, e);
		}
	}

	/**
	 * Writes the settings of the given {@link DeviceSettings} to a {@link String}: a JSON array with
	 * the values of all its properties.
	 * 
	 * @return a {@link String} with values serialized, or an empty {@link String} if no
	 *         settings are given.
	 */
	public static String serializeConfig(DeviceSettings config) {
		// A null config serializes to "", which parseConfig later rejects as invalid JSON.
		String str = "";
		if (config != null) {
			final JsonSettings settings = new JsonSettings();
			config.writeTo(settings);
			str = settings.getValues().toString();
		}
		return str;
	}

	/**
	 * Load the stored settings for the first device found.
	 * 
	 * @return device settings loaded from default preference store.
	 * 
	 * @throws MissingDeviceException if there is no entry for the first device.
	 * 
	 * @throws ConfigException if no devices are saved in this
	 *             <code>PreferencesDeviceStore</code> or device settings can't be loaded.
	 */
	public DeviceSettings loadFirstDevice() throws ConfigException, MissingDeviceException {
		// A non-numeric stored count throws NumberFormatException, not ConfigException.
		final int count = Integer.parseInt(preferences.getString(StdioPreferenceKeys.NUM_DEVICES_KEY, "0"));
		if (count <= 0) {
			throw new ConfigException(ConfigErrorCode.WRONG_OR_MISSING_DEVICE_COUNT);
		}
		// Only the slot at index 0 is read; further saved devices are ignored.
		return readDevice(preferences, StdioPreferenceKeys.deviceKey(0));
	}

	/**
	 * Reads the settings of a device from the given {@link DefaultedPreferenceStore}.
	 * 
	 * @param preferences store to read the settings from.
	 * @param deviceKey key under which the device settings are saved.
	 * 
	 * @return the loaded settings.
	 * 
	 * @throws MissingDeviceException if there is no entry for a device with this key saved in the
	 *             given {@link DefaultedPreferenceStore}.
	 * 
	 * @throws ConfigException if settings can't be loaded for this device.
	 */
	public static DeviceSettings readDevice(DefaultedPreferenceStore preferences, String deviceKey)
			throws ConfigException, MissingDeviceException {

		// Checked first so an absent key is reported as missing rather than parsed as null
		// defaults.
		if (!preferences.contains(deviceKey)) {
			throw new MissingDeviceException(deviceKey);
		}

		String serializedConfig = preferences.getString(deviceKey, (String) null);
		return parseConfig(serializedConfig);
	}

	/**
	 * Save settings for specified device.
	 * 
	 * @param deviceKey key used to save the device settings to the preferences.
	 * @param config {@link DeviceSettings} for the device to persist.
	 */
	public static void writeDevice(DefaultedPreferenceStore preferences, String deviceKey, DeviceSettings config) {
		preferences.putObjectAsString(deviceKey, serializeConfig(config));
	}

	/**
	 * Load the device settings stored in preferences, in the order they appear in the preferences
	 * list.
	 * 
	 * @return array of {@link DeviceSettings} for all the devices associated to the application,
	 *         with device elements following the order they appear in the preferences list (and
	 *         consequently the order they are saved).
	 * 
	 * @throws ConfigException if loading devices from preference fails.
	 * 
	 * @throws MissingDeviceException if a device for this key is not saved in this
	 *             {@link DefaultedPreferenceStore}.
	 */
	public DeviceSettings[] loadDevices() throws ConfigException, MissingDeviceException {
		// A negative count makes the array allocation throw NegativeArraySizeException.
		final int count = Integer.parseInt(preferences.getString(StdioPreferenceKeys.NUM_DEVICES_KEY, "0"));
		final DeviceSettings devices[] = new DeviceSettings[count];
		// The first missing slot aborts the whole load; no partial array is returned.
		for (int i = 0; i < count; i++) {
			devices[i] = readDevice(preferences, StdioPreferenceKeys.deviceKey(i));
		}
		return devices;
	}

	/**
	 * Save the given {@link DeviceSettings} to preferences under the key of the first device and
	 * record that one unique device is saved.
	 * 
	 * @param device device config to save.
	 */
	public void saveDevice(DeviceSettings device) {
		// Always resets the count to one; slots at index 1 and above stay in the store but are no
		// longer counted.
		int count = 1;
		preferences.putObjectAsString(StdioPreferenceKeys.NUM_DEVICES_KEY, String.valueOf(count));
		writeDevice(preferences, StdioPreferenceKeys.deviceKey(0), device);
	}

	/**
	 * Save the given {@link DeviceSettings} to preferences.
	 * 
	 * @param devices {@link DeviceSettings} to save, in the order they should appear in preferences.
	 */
	public void saveDevices(DeviceSettings devices[]) {
		int count = devices.length;
		// Count is written before the slots, so a failure midway leaves a count above the written
		// slots; stale slots beyond a smaller count are not removed.
		preferences.putObjectAsString(StdioPreferenceKeys.NUM_DEVICES_KEY, String.valueOf(count));
		for (int i = 0; i < count; i++) {
			writeDevice(preferences, StdioPreferenceKeys.deviceKey(i), devices[i]);
		}
	}
}
