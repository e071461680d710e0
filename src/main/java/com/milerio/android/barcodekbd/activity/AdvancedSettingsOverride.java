/*
 * Settings fragment whose app-icon toggle points at SetupActivityOverride instead of the inherited
 * component class.
 */
package com.milerio.android.barcodekbd.activity;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;

public class AdvancedSettingsOverride extends AdvancedSettingsFragment {

	@Override
	protected Class getComponentClassForToggleAppIcon() {
		return SetupActivityOverride.class;
	}

}
