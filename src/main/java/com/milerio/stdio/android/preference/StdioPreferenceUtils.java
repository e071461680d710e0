package com.milerio.stdio.android.preference;

import android.content.Context;
import android.content.SharedPreferences;

import app.device.status.ConfigException;
import app.connection.DataSourceType;
import comm.channel.DeviceSettings;
import app.prefs.PrefsSettings;

import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.android.net.NetUtils;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

import java.util.Set;

/**
 * This class implements the methods needed to convert editor values into a
 * device config (JSON string) stored at a specified key, and to read and write
 * values from/to {@link DeviceSettings} to/from a {@link SharedPreferences}.
 */
public class StdioPreferenceUtils {

	/**
	 * Same logger name as PreferencesDeviceStore, so both write to one log.
	 */
	private final static Logger LOG = LoggerRegistry.getLogger("StdIO");

	/**
	 * Writes the settings of the given {@link DeviceSettings} to the given
	 * {@link SharedPreferences}.
	 * 
	 * @param config
	 *            a {@link DeviceSettings} to write values to
	 *            {@link SharedPreferences}.
	 */
	public static void saveConfig(SharedPreferences preferences, DeviceSettings config) {
		// Every field is written under the "STDIO." prefix; readConfig must use the same prefix to
		// read it back.
		config.writeTo(new PrefsSettings(preferences, "STDIO."));
	}

	/**
	 * Updates values in preferences (with given fieldKey) and sets them to
	 * device configuration (with given deserialized key).
	 * 
	 * @param deserializedKey
	 *            key used to deserialize
	 * @param fieldKey
	 *            key where the given value will be updated in preferences
	 * @param object
	 *            object to be updated
	 */
	public static void updateValue(SharedPreferences preferences, String deserializedKey, String fieldKey, Object object) {
		// With no target key nothing is written, not even the field value.
		if (NetUtils.isNullOrEmpty(deserializedKey)) {
			return;
		}

		SharedPreferences.Editor ed = preferences.edit();
		// Values that are neither Boolean nor Set must be String or null, else the cast throws
		// ClassCastException.
		if (object instanceof Boolean) {
			/* save a boolean value to preferences */
			ed.putBoolean(fieldKey, (Boolean) object);
		} else if (object instanceof Set) {
			/* save a set of string values to preferences */
			ed.putStringSet(fieldKey, (Set) object);
		} else {
			/* save a string value to preferences */
			ed.putString(fieldKey, (String) object);
		}
		// Committed synchronously before readConfig, so the re-read sees the new field value.
		ed.commit();

		/*
		 * update device configuration serialized value (JSON array string) at
		 * key deserializedKey, from current applied settings
		 */
		DeviceSettings appliedSettings = readConfig(preferences);
		// When the settings cannot be read the field keeps its new value but the serialized config
		// at deserializedKey stays old.
		if (appliedSettings != null) {
			/* if current settings could be read then write them to preferences */
			String newConfig = PreferencesDeviceStore.serializeConfig(appliedSettings);
			ed = preferences.edit();
			ed.putString(deserializedKey, newConfig);
			ed.commit();
		} else {
			LOG.error("Error updating device configuration.");
		}
	}

	/**
	 * Reads editor values from {@link SharedPreferences} to provide a
	 * {@link DeviceSettings}.
	 * 
	 * @param preferences
	 *            a {@link SharedPreferences} to read values from.
	 * 
	 * @return a new {@link DeviceSettings} created from the setting values read
	 *         from the editor's preferences, or <code>null</code> if they can't be read.
	 */
	public static DeviceSettings readConfig(SharedPreferences preferences) {
		DeviceSettings cfg = null;
		try {
			cfg = DeviceSettings.readFrom(new PrefsSettings(preferences, "STDIO."));
		} catch (ConfigException e) {
			LOG.error(String.format("Error retrieving editor values (%s)", e.getMessage()));
		}
		return cfg;
	}

	/**
	 * Returns null for unknown names and for null, since valueOf then throws and every exception
	 * is swallowed.
	 */
	public static DataSourceType parseSourceType(String stypeName) {
		DataSourceType dst = null;
		try {
			dst = DataSourceType.valueOf(stypeName);
		} catch (Exception e) {
			// do nothing
		}
		return dst;
	}

	/* Load the source type from default settings */
	public static DataSourceType loadSourceType(Context context) {
		DataSourceType dst = null;
		try {
			// Only IllegalArgumentException is caught; a missing key gives a null name, for which
			// parseSourceType returns null.
			DefaultedPreferenceStore prefStore = new DefaultedPreferenceStore(context, true);
			final String stypeName = prefStore.getString("STDIO.DATASOURCE_TYPE", (String) null);
			dst = parseSourceType(stypeName);
		} catch (IllegalArgumentException e) {
			// do nothing
		}
		return dst;
	}
}
