/*
 * Opens the permission settings through the PermissionRequest instance obtained for the fragment's
 * activity. Returning true marks the click as handled.
 */
package com.milerio.android.barcodekbd.activity;

import android.preference.Preference;

import com.milerio.android.permission.PermissionRequest;

class PermissionPreferenceClickListener implements Preference.OnPreferenceClickListener {

    final BarcodeKbdSettingsFragment fragment;

    PermissionPreferenceClickListener(BarcodeKbdSettingsFragment barcodeKbdSettingsFragment) {
        fragment = barcodeKbdSettingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The second argument, 0, is passed to getInstance as it stands.
        PermissionRequest.getInstance(fragment.getActivity(), 0).openPreferences();
        return true;
    }
}
