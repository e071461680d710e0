/*
 * Stand-in for AOSP LatinIME's settings.SettingsFragment: the keyboard's settings screen, built
 * in code; its one entry opens the registered advanced settings fragment.
 */
package com.android.inputmethod.latin.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.utils.FragmentUtils;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PreferenceScreen screen =
                getPreferenceManager().createPreferenceScreen(getActivity());
        final Preference advanced = new Preference(getActivity());
        advanced.setTitle(R.string.latin_settings_advanced_title);
        advanced.setSummary(R.string.latin_settings_advanced_summary);
        advanced.setFragment(FragmentUtils.getRegisteredFragment(AdvancedSettingsFragment.class));
        screen.addPreference(advanced);
        setPreferenceScreen(screen);
    }
}
