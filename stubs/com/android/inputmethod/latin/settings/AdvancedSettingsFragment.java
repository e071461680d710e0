/*
 * Stand-in for AOSP LatinIME's settings.AdvancedSettingsFragment (the app's modified copy): its
 * "show app icon" setting enables or disables the launcher component
 * {@link #getComponentClassForToggleAppIcon()}.
 */
package com.android.inputmethod.latin.settings;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.setup.SetupActivity;

public class AdvancedSettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {
    public static final String PREF_SHOW_SETUP_WIZARD_ICON = "pref_show_setup_wizard_icon";

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PreferenceScreen screen =
                getPreferenceManager().createPreferenceScreen(getActivity());
        final CheckBoxPreference showIcon = new CheckBoxPreference(getActivity());
        showIcon.setKey(PREF_SHOW_SETUP_WIZARD_ICON);
        showIcon.setTitle(R.string.latin_settings_show_app_icon_title);
        showIcon.setSummary(R.string.latin_settings_show_app_icon_summary);
        showIcon.setDefaultValue(true);
        showIcon.setOnPreferenceChangeListener(this);
        screen.addPreference(showIcon);
        setPreferenceScreen(screen);
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        getActivity().getPackageManager().setComponentEnabledSetting(
                new ComponentName(getActivity(), getComponentClassForToggleAppIcon()),
                (Boolean) newValue ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        return true;
    }

    /**
     * @return the activity whose launcher icon the "show app icon" setting shows or hides.
     */
    protected Class getComponentClassForToggleAppIcon() {
        return SetupActivity.class;
    }
}
