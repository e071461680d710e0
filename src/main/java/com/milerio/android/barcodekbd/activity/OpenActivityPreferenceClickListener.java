/*
 * Opens the keyboard preferences screen. The fragment's application builds the intent, the
 * fragment's activity starts it, and returning true marks the click as handled.
 */
package com.milerio.android.barcodekbd.activity;

import android.preference.Preference;

class OpenActivityPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final BarcodeKbdSettingsFragment fragment;

    OpenActivityPreferenceClickListener(BarcodeKbdSettingsFragment barcodeKbdSettingsFragment) {
        fragment = barcodeKbdSettingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Reads the fragment's package-private app field, which is set in the fragment's onCreate.
        fragment.getActivity()
                .startActivity(fragment.app.createPreferencesIntent(fragment.getActivity()));
        return true;
    }
}
