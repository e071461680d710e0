/*
 * Sets up the barcode keyboard application by adding its own preference filters on top of the base
 * ones, creating the camera configuration and fragment registry at startup, naming the app and
 * choosing the settings activity. onCreate creates the CameraConfiguration instance before the
 * base startup, and later code reads it through CameraConfiguration.getInstance().
 */
package com.milerio.android.barcodekbd;

import android.app.Activity;
import android.content.Intent;

import com.android.inputmethod.latin.utils.FragmentUtils;
import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.PreferenceFilter;

public class BarcodeKeyboardApplication extends TApplicationBase {

    @Override
    protected void initPreferenceFilters(PreferenceFilter filter) {

        // Base filters (the scanner preferences from TApplicationBase) are added first, then this
        // class adds its own.
        super.initPreferenceFilters(filter);

        // A PreferenceException from either add is only logged, so any filter after the failing
        // one is not added and startup continues.
        try {

            filter.add(BarcodeKbdPreferences.create());

            PreferencesFilterKeyboard f = PreferencesFilterKeyboard.createDefault(this);
            f.registerResourceFileExternal(R.xml.keyboard_preferences);
            filter.add(f);
        } catch (PreferenceException e) {

            TApplication.logError(e.getMessage());
        }
    }

    @Override
    public void onCreate() {

        /* create instance */
        CameraConfiguration.create(this, CameraConfiguration.class);

        // The configuration instance is created before super.onCreate(), so it already exists
        // while the base startup chain runs.
        super.onCreate();

        try {

            // Instantiation failures are logged and not rethrown, so the application still starts
            // without a fragment registry.
            FragmentUtils.createInstance(FragmentRegistry.class);
        } catch (IllegalAccessException | InstantiationException e) {

            TApplication.logError(e.getMessage());
        }

    }

    @Override
    public String getApplicationName() {
        // The name is read from resources once and kept in the inherited field for later calls.
        if (applicationName == null) {

            applicationName = getString(R.string.application_name_full);
        }
        return applicationName;
    }

    @Override
    public Intent createPreferencesIntent(Activity activity) {

        return new Intent(activity, CameraKeyboardPreferences.class);
    }
}
