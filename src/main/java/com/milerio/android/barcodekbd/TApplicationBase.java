/*
 * An abstract application base that creates permission, component-info and keyboard configuration
 * services before the base startup, and the app-rating state after it. It also fills in default
 * permissions and adds the scanner preference filter. Subclasses call initPreferenceFilters to get
 * the scanner filter before adding their own, and must provide the intent that opens their
 * preferences activity.
 */
package com.milerio.android.barcodekbd;

import android.app.Activity;
import android.content.Intent;

import com.android.inputmethod.milerio.preferences.KeyboardConfiguration;
import com.milerio.android.TApplication;
import com.milerio.android.activitylist.ActivityComponentInfoAdmin;
import com.milerio.android.barcodekbd.rating.AppRatingState;
import com.milerio.android.permission.AskPermissionConfiguration;
import com.milerio.android.permission.Permission;
import com.milerio.android.permission.PermissionItem;
import com.milerio.android.preference.PreferenceException;
import com.milerio.android.preference.PreferenceFilter;
import com.milerio.zxing.client.android.prefs.ScannerPreferences;

import java.util.List;

public abstract class TApplicationBase extends TApplication {

    /**
     * Filled in lazily by subclasses, as BarcodeKeyboardApplication.getApplicationName does.
     */
    protected String applicationName = null;

    /**
     * Default permissions for all applications
     */
    @Override
    protected void onPurchasesUpdated(List permissions) {

        // Defaults are added only to an empty list; a list that already has items is left
        // unchanged. Camera and contacts are always added; with a manual license the list ends
        // with four items (phone state and storage both true), otherwise with three (storage
        // false).
        if (permissions.isEmpty()) {
            permissions.add(new PermissionItem(Permission.CAMERA, true));
            permissions.add(new PermissionItem(Permission.READ_CONTACTS, false));

            if(hasManualLicense()) {
                permissions.add(new PermissionItem(Permission.READ_PHONE_STATE,true));
                permissions.add(new PermissionItem(Permission.WRITE_EXTERNAL_STORAGE, true));
            } else {

                permissions.add(new PermissionItem(Permission.WRITE_EXTERNAL_STORAGE, false));
            }
        }
    }

    @Override
    public void onCreate() {
        /** create permission manager */
        AskPermissionConfiguration.create(this);
        /** create component registry service */
        ActivityComponentInfoAdmin.create(this);

        /** create keyboard settings service */
        KeyboardConfiguration.createInstance(this);

        // The three services exist before the base onCreate runs; the rating state is loaded only
        // after it.
        super.onCreate();

        /** app rating */
        AppRatingState.getInstance(this);
    }

    /**
     * Base preferences for all applications
     */
    @Override
    protected void initPreferenceFilters(PreferenceFilter primary) {

        // A failure is only logged, so subclass filters added after this call are still
        // registered.
        try {
            /** filter for barcode reader */
            primary.add(ScannerPreferences.createDefault(this));
        } catch (PreferenceException e) {
            TApplication.logError(e.getMessage());
        }
    }

    /**
     * Subclasses return the intent that opens their own preferences screen, as
     * BarcodeKeyboardApplication does.
     */
    public abstract Intent createPreferencesIntent(Activity activity);
}
