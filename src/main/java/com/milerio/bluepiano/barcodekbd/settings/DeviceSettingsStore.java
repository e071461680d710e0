/*
 * Wraps a defaulted preference store as a device store and adds one extra write, the first
 * device's type name. It keeps its own reference to the same store that the base class receives.
 */
package com.milerio.bluepiano.barcodekbd.settings;

import android.content.Context;

import com.milerio.android.preference.DefaultedPreferenceStore;
import com.milerio.stdio.android.preference.PreferencesDeviceStore;

public class DeviceSettingsStore extends PreferencesDeviceStore {
	private DefaultedPreferenceStore prefs;

	public DeviceSettingsStore(Context context) {
		this(new DefaultedPreferenceStore(context, true));
	}
	
	public DeviceSettingsStore(DefaultedPreferenceStore prefs) {
		super(prefs);
		this.prefs = prefs;
	}

	public void setDeviceType(String type) {
		prefs.putObjectAsString(StdioPreferences.device0TypeName, type);
	}
	
}
