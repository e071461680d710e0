/*
 * Application class for the Blue Piano build. onCreate registers the camera configuration
 * singleton before the base setup runs, then derives the static meshConnect flag from the package
 * name and caches the display name. It also installs the StdIO platform components and creates the
 * fragment utilities. initPreferenceFilters extends the base filter list with barcode, StdIO, Blue
 * Piano and keyboard preference filters, and the settings entry point resolves to
 * CameraKeyboardPreferences.
 */
package com.milerio.bluepiano.barcodekbd;

import android.app.Activity;
import android.content.Intent;

import app.stdio.PlatformHolder;
import app.stdio.platform.StdioComponents;

import com.android.inputmethod.latin.utils.FragmentUtils;
import com.android.inputmethod.milerio.preferences.PreferencesFilterKeyboard;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.TApplicationBase;
import com.milerio.android.barcodekbd.preference.BarcodeKbdPreferences;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.PreferenceFilter;
import com.milerio.bluepiano.barcodekbd.activity.CameraKeyboardPreferences;
import com.milerio.bluepiano.barcodekbd.settings.BluepianoPreferences;
import com.milerio.bluepiano.barcodekbd.settings.StdioPreferences;

/**
 * Implements the Blue Piano Application
 */
public class BluePianoApplication extends TApplicationBase {

    @Override
    protected void initPreferenceFilters(PreferenceFilter filter) {
        super.initPreferenceFilters(filter);
        
        // All four adds share one try block, so a PreferenceException from any factory skips the
        // filters after it. For example, a failure in StdioPreferences leaves only the barcode
        // filter added.
        try {
            filter.add(BarcodeKbdPreferences.create());            
            filter.add(StdioPreferences.createDefault(getApplicationContext()));
            filter.add(BluepianoPreferences.createDefault(getApplicationContext()));

            PreferencesFilterKeyboard filterKeyboard = PreferencesFilterKeyboard.createDefault(this);
            filterKeyboard.registerResourceFileExternal(R.xml.keyboard_preferences_bluepiano);
            filter.add(filterKeyboard);
        } catch (PreferenceException e) {
            TApplication.logError(e.getMessage());
        }
    }

    /**
     * Read by BluePianoCameraConfiguration.getShortcuts to choose the default shortcut data when
     * nothing is stored.
     */
    public static boolean meshConnect = false;

    /**
     * The camera configuration is created first, before super.onCreate.
     * BluePianoCameraConfiguration.create throws on a second call, so this body must run only once
     * per process, and meshConnect stays false until it has run.
     */
    @Override
    public void onCreate() {
        
        // register barcode configuration:
        BluePianoCameraConfiguration.create(this, BluePianoCameraConfiguration.class);

        super.onCreate();
        
        meshConnect = super.getPackageName().contains("meshconnect");
        
        // getApplicationName is overridable, so a subclass such as MESHConnectApplication stores
        // its own name here.
        applicationName = getApplicationName();

        PlatformHolder.init( new StdioComponents(getApplicationContext()) );
        
        try {
            // Reflection failures are only logged, and startup continues without the fragment
            // utilities instance.
            FragmentUtils.createInstance(BluePianoFragmentUtils.class);
        } catch (IllegalAccessException e) {
            TApplication.logError(e.getMessage());
        } catch (InstantiationException e) {
            TApplication.logError(e.getMessage());
        }
    }

    @Override
    public String getApplicationName() {
        // Loads the full-version name once; later calls return the cached value.
        if (applicationName == null) {
            applicationName = getString(R.string.bluepiano_name_full);
        }

        return applicationName;
    }

    @Override
    public Intent createPreferencesIntent(Activity activity) {
        return new Intent(activity,CameraKeyboardPreferences.class);
    }
}
