/*
 * Builds its preference screen from the camera_scanner_internal_activity XML through the
 * superclass, then hands the ready root screen to a ScanSettings helper, which is refreshed each
 * time the license state is refreshed.
 */
package com.milerio.zxing.client.android.activity;

import android.os.Bundle;
import android.preference.PreferenceScreen;

import com.milerio.android.activity.CommonPreferences;
import com.milerio.android.bluepiano.full.R;
import com.milerio.zxing.client.android.ScanSettings;

public class CameraScannerInternalExtendedPreferences extends CommonPreferences {

    ScanSettings helper = null;

    public CameraScannerInternalExtendedPreferences() {
        super(R.xml.camera_scanner_internal_activity);
    }

    @Override
    protected void onPreferencesReady(Bundle savedInstanceState, PreferenceScreen rootScreen) {
        helper = ScanSettings.fromContext(this, false);
        helper.setupScreen(rootScreen);
    }

    @Override
    protected void refreshLicenseState() {
        super.refreshLicenseState();
        helper.refresh();
    }

}
