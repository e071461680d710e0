/*
 * Registers this keyboard's two settings fragments on top of the ones the superclass registers, so
 * that both are known to the base fragment utilities.
 */
package com.milerio.android.barcodekbd;

import com.android.inputmethod.latin.utils.FragmentUtils;
import com.milerio.android.barcodekbd.activity.AdvancedSettingsOverride;
import com.milerio.android.barcodekbd.activity.BarcodeKbdSettingsFragment;

public class FragmentRegistry extends FragmentUtils {

	@Override
	protected void initLatinImeFragments() {
		super.initLatinImeFragments();
		addFragment(BarcodeKbdSettingsFragment.class);
		addFragment(AdvancedSettingsOverride.class);
	}

}
