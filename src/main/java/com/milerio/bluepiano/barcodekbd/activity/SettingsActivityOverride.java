/*
 * Makes the settings activity open BarcodeKbdSettingsFragment as its default fragment by returning
 * that class's fully qualified name.
 */
package com.milerio.bluepiano.barcodekbd.activity;

import com.android.inputmethod.latin.settings.SettingsActivity;
import com.milerio.android.barcodekbd.activity.BarcodeKbdSettingsFragment;

/**
 * Extension of {@link SettingsActivity} to override the default fragment.
 */
@SuppressWarnings("rawtypes")
public class SettingsActivityOverride extends SettingsActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected String getDefaultFragment() {
		return BarcodeKbdSettingsFragment.class.getName();
	}
}
