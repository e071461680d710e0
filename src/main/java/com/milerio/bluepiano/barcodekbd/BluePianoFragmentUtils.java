/*
 * Adds two fragment classes to the ones the FragmentUtils base registers for LatinIME: the barcode
 * keyboard settings fragment and the advanced-settings override, both added after the base list.
 */
package com.milerio.bluepiano.barcodekbd;

import com.android.inputmethod.latin.utils.FragmentUtils;
import com.milerio.android.barcodekbd.activity.BarcodeKbdSettingsFragment;
import com.milerio.bluepiano.barcodekbd.activity.AdvancedSettingsFragmentOverride;

@SuppressWarnings("rawtypes")
public class BluePianoFragmentUtils extends FragmentUtils {

    @Override
    protected void initLatinImeFragments() {
        super.initLatinImeFragments();
        addFragment(BarcodeKbdSettingsFragment.class);
        addFragment(AdvancedSettingsFragmentOverride.class);
    }
}
