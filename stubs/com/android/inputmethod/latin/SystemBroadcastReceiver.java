/*
 * Stand-in for AOSP LatinIME's SystemBroadcastReceiver (the app's modified copy): after boot and
 * after an update of this package it shows or hides the launcher component
 * {@link #getComponentClass()} as the "show app icon" setting says.
 */
package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.inputmethod.latin.settings.AdvancedSettingsFragment;
import com.android.inputmethod.latin.setup.SetupActivity;

public class SystemBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String intentAction = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction)
                || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intentAction)) {
            final boolean showIcon = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(AdvancedSettingsFragment.PREF_SHOW_SETUP_WIZARD_ICON, true);
            context.getPackageManager().setComponentEnabledSetting(
                    new ComponentName(context, getComponentClass()),
                    showIcon ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * @return the activity whose launcher icon this receiver shows or hides.
     */
    protected Class getComponentClass() {
        return SetupActivity.class;
    }
}
