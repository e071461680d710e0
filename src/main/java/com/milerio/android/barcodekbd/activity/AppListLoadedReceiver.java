/*
 * Broadcast receiver that has CameraKeyboardPreferences refresh its external action summary on
 * every broadcast it receives; the intent's content is not read.
 */
package com.milerio.android.barcodekbd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the external action summary once the list of apps is loaded.
 */
class AppListLoadedReceiver extends BroadcastReceiver {

    private final CameraKeyboardPreferences preferences;

    AppListLoadedReceiver(CameraKeyboardPreferences preferences, NoOpMarker noop) {
        this.preferences = preferences;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        preferences.updateExternalActionSummary();
    }
}
