/*
 * Handles the positive button of the adapter-disabled dialog. It opens the system wireless
 * settings in a new, cleared task and resets the activity's adapterDialog reference, so the dialog
 * can be shown again on a later focus gain if the adapter is still off.
 */
package com.milerio.android.nfc;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class WirelessSettingsListener implements DialogInterface.OnClickListener {

    final NFCReaderActivity activity;
    
    WirelessSettingsListener(NFCReaderActivity reader) {
        this.activity = reader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.adapterDialog = null;
    }

}
