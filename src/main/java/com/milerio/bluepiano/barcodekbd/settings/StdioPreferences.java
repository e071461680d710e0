/*
 * Defines the preference group for the device connection settings and converts the saved device
 * list to and from an exported property tree. Export loads the devices through DeviceSettingsStore
 * and writes a count, one serialized config per index and a type name. Import reads the same keys
 * back, parses each config and saves the results through a new DeviceSettingsStore. Both
 * directions build their keys from deviceKey and the shared constants, so the names must stay
 * identical for a round trip to restore the devices.
 */
package com.milerio.bluepiano.barcodekbd.settings;

import android.content.Context;

import app.device.status.ConfigException;
import app.device.status.MissingDeviceException;
import comm.channel.DeviceSettings;

import com.milerio.android.bluepiano.full.R;
import com.milerio.android.net.NetUtils;
import com.milerio.android.preference.DataType;
import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.PreferencesFilterBase;
import com.milerio.android.support.PropertyGroup;
import com.milerio.stdio.android.preference.PreferencesDeviceStore;

import java.util.Properties;

public class StdioPreferences extends PreferencesFilterBase {
	// STDIO preferences
	public static final String device0Name = StdioPreferences.deviceKey(0);
	/**
	 * Already prefixed through device0Name and used as is as the property name for the first
	 * device's type, by export, import and DeviceSettingsStore.setDeviceType.
	 */
	public static final String device0TypeName = device0Name + ".TYPE";
	public static final String device0TypeKey = buildFieldName(device0TypeName);
	public static final String deviceListKey = buildFieldName(device0Name);
	public static final String deviceCountKey = buildFieldName("NUM_DEVICES");

	// DEVICE preferences
	private static final String devicesKey = buildFieldName("DEVICES");

	/**
	 * Formats the index into the name before adding the prefix, so 2 becomes the prefixed DEVICE2;
	 * export and import both call it, which keeps their per-device keys the same.
	 */
	public static final String deviceKey(int a) {
		return buildFieldName(String.format("DEVICE%d", a));
	}

	private static String buildFieldName(String name) {
		return PreferencesFilterBase.buildFieldName("STDIO", name);
	}

	protected StdioPreferences() {
		super("STDIO", "VERSION", 2);
	}

	public static StdioPreferences createDefault(Context context) {
		StdioPreferences result = new StdioPreferences();
		try {
			result.addField(device0TypeKey, DataType.DT_STRING);
		    result.addField(deviceListKey, DataType.DT_STRINGSET);
		    
		    // Adds the preference definitions from the XML resource on top of the two typed
		    // fields.
		    result.registerResourceFile(R.xml.keyboard_preferences_bluepiano);
		}
		catch (PreferenceException ex) {
			getLogger().error(ex.getMessage());
		}
		return result;
	}

	// Exports the device configurations as a child property group
	@Override
	public void copyCustomPropertiesToFile(DefaultedPreferenceStore prefs, PropertyGroup propGroup) {
		PreferencesDeviceStore deviceStore = new DeviceSettingsStore(prefs);
		// Starts as an empty array, so a failed load still exports a count of 0 and the client
		// type instead of throwing.
		DeviceSettings[] devices = new DeviceSettings[ 0 ];
		try {
			devices = deviceStore.loadDevices();
		}
		catch (MissingDeviceException | ConfigException e) {
			logger.error(e.getMessage());
		}
		final int nodeCount = devices.length;

		PropertyGroup node = new PropertyGroup();
		node.setName(devicesKey);
		Properties settings = node.getProperties();
		settings.setProperty(deviceCountKey, Integer.toString(nodeCount));
		for (int a = 0; a < nodeCount; a++) {
			final String config = PreferencesDeviceStore.serializeConfig(devices[ a ]);
			settings.setProperty(deviceKey(a), config);

			// An empty config is still stored under its index, which keeps the indices 0 to
			// count-1 contiguous; the failure is only logged.
			if (NetUtils.isNullOrEmpty(config)) {
				logger.error(String.format("Error exporting StdIO configuration (could not load settings for device %d)", a));
			}
		}
		// Only the first device decides the type label: server when its source type is a server,
		// otherwise client, which includes the case with no devices.
		if (devices.length > 0 && devices[ 0 ].getDataSourceType().isServer()) {
			settings.setProperty(device0TypeName, "BLUETOOTH_SERVER");
		}
		else {
			settings.setProperty(device0TypeName, "BLUETOOTH_CLIENT");
		}

		propGroup.addChild(node);
	}

	@Override
	public void copyCustomPropertiesToInternal(PropertyGroup propGroup, DefaultedPreferenceStore prefs) {
		// Only children whose name equals devicesKey are handled; every other child is skipped.
		for (int a = 0; a < propGroup.childCount(); a++) {
			PropertyGroup propNode = propGroup.getChild(a);
			String nodeName = propNode.getName();

			if (NetUtils.equalStrings(nodeName, devicesKey)) {
				Properties settings = propNode.getProperties();

				// A missing count reads as 0, so the device array is saved empty; a count that is
				// not a number throws NumberFormatException out of the method.
				int nodeCount = Integer.parseInt(settings.getProperty(deviceCountKey, "0"));
				DeviceSettings[] devices = new DeviceSettings[ nodeCount ];
				for (int c = 0; c < nodeCount; c++) {
					String deviceKey = deviceKey(c);

					DeviceSettings device = null;
					String raw = settings.getProperty(deviceKey, null);
					try {
						// A config that fails to parse leaves a null slot at its index, so the
						// devices after it keep their positions.
						device = PreferencesDeviceStore.parseConfig(raw);
					}
					catch (ConfigException ex) {
						logger.error(String.format("Error importing StdIO configuration (could not read settings for device %d)", c));
					}
					devices[ c ] = device;
				}

				// Legacy type names are mapped to the current ones
				String deviceType = settings.getProperty(device0TypeName, "BLUETOOTH_CLIENT");
				// A missing type falls back to the client name, the same value export writes when
				// there is no server device.
				if (deviceType.equals("BTH_CLIENT")) deviceType = "BLUETOOTH_CLIENT";
				if (deviceType.equals("BTH_SERVER")) deviceType = "BLUETOOTH_SERVER";

				DeviceSettingsStore deviceStore = new DeviceSettingsStore(prefs);
				deviceStore.saveDevices(devices);
				deviceStore.setDeviceType(deviceType);
			}
		}
	}
}
