/*
 * Extends the inherited settings fragment. onCreate first moves every existing preference into a
 * new "Common" category. When billing is available and the license is inactive, it also adds a
 * purchase category. It always adds a barcode-keyboard settings category with two entries wired to
 * click listeners. The screen and app fields are set in onCreate and read later by onResume and by
 * those listeners. onResume removes the purchase category once the license reports active.
 */
package com.milerio.android.barcodekbd.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.android.inputmethod.latin.settings.SettingsFragment;
import com.milerio.android.TApplication;
import com.milerio.android.barcodekbd.TApplicationBase;
import com.milerio.android.bluepiano.full.R;

import java.util.ArrayList;

/**
 * Fragment to show the settings menu.
 * 
 */
public class BarcodeKbdSettingsFragment extends SettingsFragment {

    /**
     * Cached in onCreate and reused by onResume, so onCreate must have run before onResume.
     */
    private PreferenceScreen screen;

    /**
     * Package-private so OpenActivityPreferenceClickListener can ask it for the preferences
     * intent.
     */
    TApplicationBase app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = getPreferenceScreen();
        app = (TApplicationBase) getActivity().getApplication();

        // Adapt the Preference layout to have a category which can be hidden
        // Move all existing preferences into "Common" category
        ArrayList<Preference> commonPreferences = new ArrayList<Preference>();
        // Always takes index 0 until the screen is empty, because each removal shifts the rest
        // down. Stepping by index would skip entries. With A, B, C this removes A, then B, then C
        // and keeps their order.
        while (screen.getPreferenceCount() > 0) {
            Preference arg0 = screen.getPreference(0);
            screen.removePreference(arg0);
            commonPreferences.add(arg0);
        }

        // The category is added to the screen before the moved preferences are added to it, so it
        // is already part of the hierarchy when its children attach.
        PreferenceCategory common = new PreferenceCategory(getActivity());
        common.setTitle(R.string.keyboard_preferences_common_category_title);
        screen.addPreference(common);
        for (Preference preference : commonPreferences) {
            common.addPreference(preference);
        }

        // Add a category for Purchases if the full version is not licensed yet.
        if ((app.hasBilling())) {

            // The purchase category is built only while the license manager reports the license as
            // not active.
            if (!app.createLicenseManager().isActive()) {

                PreferenceCategory purchases = new PreferenceCategory(getActivity());
                // onResume uses this key to find the category and remove it after a purchase.
                purchases.setKey("PREF_BSK_CATEGORY_PURCHASE");
                // Order -10 sorts this category ahead of the settings category, which has order 0.
                purchases.setOrder(-10);
                purchases.setTitle(R.string.commons_preferences_license_status_category);
                screen.addPreference(purchases);

                // Preference to buy full version
                Preference preference = new Preference(getActivity());
                preference.setOrder(1);
                preference.setTitle(R.string.barcode_scanner_demo_buy_title);
                preference.setSummary(R.string.barcode_scanner_demo_buy_summary);
                // onResume also looks this key up, and removes the category only if the item is
                // still present.
                preference.setKey("PREF_BSK_IN_APP_BILLING");
                preference.setOnPreferenceClickListener(new PurchasePreferenceClickListener(this));
                purchases.addPreference(preference);
            }
        }

        // Added settings category and corresponding preferences
        PreferenceCategory settings = new PreferenceCategory(getActivity());
        settings.setKey("PREF_BSK_CATEGORY_SETTINGS");
        settings.setOrder(0);
        settings.setTitle(R.string.barcodekbd_preferences_category);
        screen.addPreference(settings);

        // Barcode keyboard settings
        Preference preference = new Preference(getActivity());
        // Order -9000 places this entry before the permission entry, which has order -8000, inside
        // the settings category.
        preference.setOrder(-9000);
        preference.setTitle(R.string.barcodekbd_preferences_title);
        // The summary string gets the application name inserted. For that the application is cast
        // to TApplication as well as to TApplicationBase.
        preference.setSummary(getString(R.string.barcodekbd_preferences_title_summary,
                ((TApplication) getActivity().getApplication()).getApplicationName()));
        preference.setOnPreferenceClickListener(new OpenActivityPreferenceClickListener(this));

        settings.addPreference(preference);

        // Permission settings
        preference = new Preference(getActivity());
        preference.setOrder(-8000);
        preference.setTitle(R.string.commons_preferences_permissions_settings_title);
        preference.setSummary(R.string.commons_preferences_permissions_settings_summary);
        preference.setOnPreferenceClickListener(new PermissionPreferenceClickListener(this));

        settings.addPreference(preference);

    }

    @Override
    public void onResume() {
        // Runs on every resume, for example after returning from the purchase screen. The category
        // is removed only when billing exists, the category and its item are both found, and the
        // license is now active.
        if (app.hasBilling()) {

            // Change Preference Layout if user has purchased the full version.
            PreferenceCategory pref = (PreferenceCategory) screen
                    .findPreference("PREF_BSK_CATEGORY_PURCHASE");
            if (pref != null) {
                Preference purchase = pref.findPreference("PREF_BSK_IN_APP_BILLING");
                if (app.createLicenseManager().isActive()) {
                    if (purchase != null) {
                        pref.removePreference(purchase);
                        screen.removePreference(pref);
                    }
                }
            }
        }
        // The superclass resume runs after the purchase layout is adjusted.
        super.onResume();
    }
}
