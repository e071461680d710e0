/*
 * A preference row that shows a summary of the device settings stored under its key and, when
 * tapped, opens the editing screen for that device's connection type. getSummary reads the device
 * from the preference store each time, unless a summary was set explicitly, in which case that
 * summary is returned. onClick reads the same device, copies its config into the default shared
 * preferences, reads the source type back from them and chooses the activity, passing the key as
 * an extra. If the device cannot be read, a tap only logs an error.
 */
package com.milerio.stdio.android.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.Preference;
import android.util.AttributeSet;

import comm.channel.DeviceSettings;
import app.connection.DataSourceType;
import app.device.status.ConfigException;
import app.device.status.MissingDeviceException;

import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import com.milerio.stdio.android.preference.activity.BluetoothClientPreferences;
import com.milerio.stdio.android.preference.activity.BluetoothServerPreferences;
import com.milerio.stdio.android.preference.activity.HttpClientPreferences;
import com.milerio.stdio.android.preference.activity.INetClientPreferences;
import com.milerio.stdio.android.preference.activity.INetServerPreferences;
import com.milerio.stdio.android.preference.activity.WebsocketClientPreferences;
import com.milerio.stdio.android.preference.activity.WebsocketServerPreferences;

public class DeviceConfigPreference extends Preference {

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)public DeviceConfigPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public DeviceConfigPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public DeviceConfigPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeviceConfigPreference(Context context) {
		super(context);
	}

    private static final Logger logger = LoggerRegistry.getLogger("StdIO");

    /**
     * Summary set explicitly through setSummary; null means the summary is computed from the
     * stored device.
     */
    private String summaryText = null;

	@Override
	public CharSequence getSummary() {
		String currentText;
		if (summaryText != null) {
			currentText = summaryText;
		}
		else {
			try {
				String key = getKey();
				DefaultedPreferenceStore prefs = new DefaultedPreferenceStore(getContext(), true);
				// A new store is opened on every call, so the summary follows the latest saved
				// device.
				DeviceSettings device = PreferencesDeviceStore.readDevice(prefs, key);
				currentText = StdioSummaryFormatter.connectionSummary(getContext(), device);
			}
			catch (MissingDeviceException|ConfigException e) {
				// A missing or unparsable device gives an empty summary instead of an error.
				currentText = "";
			}
		}
		return currentText;
	}

	@Override
	public void setSummary(CharSequence summary) {
		super.setSummary(summary);
		// Setting null goes back to the computed summary; any other value is kept as a string.
		if (summary == null && summaryText != null) {
			summaryText = null;
		}
		else if (summary != null && !summary.equals(summaryText)) {
			summaryText = summary.toString();
		}
	}

	@Override
	public void notifyChanged() {
		super.notifyChanged();
	}

	@Override
	protected void onClick() {
		DeviceSettings device = null;
		try {
			// Get Config from device key
			DefaultedPreferenceStore prefs = new DefaultedPreferenceStore(getContext(), true);
			String key = getKey();
			device = PreferencesDeviceStore.readDevice(prefs, key);
		}
		catch (MissingDeviceException e) { // They are logged as well
    		logger.error(String.format("Error editing device settings (cannot find key %s)", getKey()));
		} catch (ConfigException e) {
    		logger.error(String.format("Error editing device settings (cannot parse key %s)", getKey()));
		}

		// Create Intent
		if (device != null) {
			// Save Config to the default shared preferences
			StdioPreferenceUtils.saveConfig(getPreferenceManager().getDefaultSharedPreferences(getContext()), device);

			Context context = getContext();
			Class<?> activity = null;
			// A preference that is not persistent passes an empty key to the activity.
			String key = isPersistent() ? getKey() : "";
			// The type is read from the default shared preferences that saveConfig has just
			// written.
			DataSourceType listenerType = StdioPreferenceUtils.loadSourceType(context);
			if (listenerType != null) {
				switch (listenerType) {
				// TCP and UDP share the same client and server screens; a null or unlisted type
				// leaves activity null, and then nothing is started.
				case BLUETOOTH_CLIENT:
					activity = BluetoothClientPreferences.class;
					break;
				case BLUETOOTH_SERVER:
					activity = BluetoothServerPreferences.class;
					break;
				case HTTP_CLIENT:
					activity = HttpClientPreferences.class;
					break;
				case TCP_CLIENT:
					activity = INetClientPreferences.class;
					break;
				case TCP_SERVER:
					activity = INetServerPreferences.class;
					break;
				case UDP_CLIENT:
					activity = INetClientPreferences.class;
					break;
				case UDP_SERVER:
					activity = INetServerPreferences.class;
					break;
				case WEBSOCKET_CLIENT:
					activity = WebsocketClientPreferences.class;
					break;
				case WEBSOCKET_SERVER:
					activity = WebsocketServerPreferences.class;
					break;
				default:
					break;
				}
			}

			// Start Activity
			if (activity != null) {
				Intent i = new Intent(context, activity);
				i.putExtra("PARAM_DEVICE_KEY", key);
				context.startActivity(i);
			}
		}
	}
}
