/*
 * Receiver for the keyboard's internal SEND_DATA_TO_BT_DEVICE broadcasts, which the shortcut
 * button and ShortcutDialogListener send with the text in SEND_DATA_TO_BT_DEVICE_DATA. It hands
 * that text to the bluetooth manager for sending, then logs the intent together with the data.
 */
package com.milerio.bluepiano.barcodekbd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the transmission of a message.
 */
public class BluePianoCameraKeyboard$OnDataSentBroadcastReceiver extends
        BroadcastReceiver {
    
    public BluePianoCameraKeyboard$OnDataSentBroadcastReceiver(
            final BluePianoCameraKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    final BluePianoCameraKeyboard keyboard;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("SEND_DATA_TO_BT_DEVICE")) {
            
            // The extra is cast to String, so senders must put a String value.
            final String SendData = (String) intent.getExtras()
                    .get("SEND_DATA_TO_BT_DEVICE_DATA");
            this.keyboard.bluetooth.sendDataToBtDevice(SendData);
            
            this.keyboard.log.warn(new StringBuilder()
                    .append("BluetoothBroadcastReceiver.onReceve ")
                    .append(intent.toString())
                    .append(" Data: ")
                    .append(SendData)
                    .toString());
        }
    }
}
