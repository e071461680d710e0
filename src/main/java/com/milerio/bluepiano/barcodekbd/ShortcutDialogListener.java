/*
 * OK-button handler for the keyboard's shortcut hint dialog. It can turn off future hints, then
 * sends the shortcut the same way as the keyboard's direct path: either as simulated keys or as a
 * package-local SEND_DATA_TO_BT_DEVICE broadcast.
 */
package com.milerio.bluepiano.barcodekbd;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.milerio.android.barcodekbd.SimulateKeysBroadcast;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.barcodekbd.scandata.ScanData;
import com.milerio.bluepiano.barcodekbd.settings.DeviceTargetPreference;
import com.milerio.bluepiano.barcodekbd.settings.OutputTarget;

class ShortcutDialogListener implements DialogInterface.OnClickListener {

    final BluePianoCameraKeyboard keyboard;
    final CheckBox checkBox;
    /**
     * Captured when the dialog was built, so the shortcut selected at that moment is sent even if
     * the selection changes while the dialog is open.
     */
    final DeviceTargetPreference shortcut;

    ShortcutDialogListener(BluePianoCameraKeyboard keyboard, CheckBox checkBox, DeviceTargetPreference shortcut) {
        this.keyboard = keyboard;
        this.checkBox = checkBox;
        this.shortcut = shortcut;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // whichButton is not checked because the keyboard attaches this listener only as the
        // positive button.
        if(checkBox.isChecked()){
            keyboard.configuration.setShortcutEnabled(false);
        }

        if (shortcut.getTarget() == OutputTarget.SEND_TO_KEYBOARD) {
            ScanData broadcast = RawScanData.create(shortcut.getName(), null);
            broadcast.putCustomField(
                    "QUICKTEXT_USE_KEYSTROKES",
                    Boolean.valueOf(shortcut.isSelected()));
            SimulateKeysBroadcast.sendSimulateKeys(
                    keyboard.getApplicationContext(), broadcast);
        }else{
            final Intent sendData = new Intent("SEND_DATA_TO_BT_DEVICE");
            sendData.putExtra("SEND_DATA_TO_BT_DEVICE_DATA", shortcut.getName());
            sendData.setPackage(keyboard.getPackageName());
            keyboard.sendBroadcast(sendData);
        }
    }
}
