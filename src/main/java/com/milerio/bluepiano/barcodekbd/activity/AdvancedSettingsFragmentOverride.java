package com.milerio.bluepiano.barcodekbd.activity;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;

/**
 * Extension of {@link AdvancedSettingsFragment} to override toggle of app symbol.
 */
@SuppressWarnings("rawtypes")
public class AdvancedSettingsFragmentOverride extends AdvancedSettingsFragment {

	@SuppressWarnings("unchecked")
	@Override
	protected Class getComponentClassForToggleAppIcon() {
		// The app icon toggle acts on this activity instead of the default setup component.
		return SetupActivityOverride.class;
	}
}
