/*
 * Stand-in for AOSP LatinIME's settings.SettingsActivity (the app's modified copy): shows the
 * fragment named by {@link #getDefaultFragment()}, and the fragments its preferences open, when
 * {@link FragmentUtils} has them registered.
 */
package com.android.inputmethod.latin.settings;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.android.inputmethod.latin.utils.FragmentUtils;

public class SettingsActivity extends Activity
        implements PreferenceFragment.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, instantiate(getDefaultFragment()))
                    .commit();
        }
    }

    /**
     * @return the class name of the fragment that the activity opens with.
     */
    protected String getDefaultFragment() {
        return SettingsFragment.class.getName();
    }

    @Override
    public boolean onPreferenceStartFragment(final PreferenceFragment caller,
            final Preference pref) {
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, instantiate(pref.getFragment()))
                .addToBackStack(null)
                .commit();
        return true;
    }

    private Fragment instantiate(final String fragmentName) {
        if (!FragmentUtils.isValidFragment(fragmentName)) {
            throw new IllegalArgumentException("Invalid fragment for this activity: "
                    + fragmentName);
        }
        return Fragment.instantiate(this, fragmentName);
    }
}
