/*
 * Receiver that logs and unbinds the StdIO service when a DISCONNECT_SERVICE_INTENT_ACTION_STRING
 * broadcast arrives.
 */
package com.milerio.bluepiano.barcodekbd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluePianoCameraKeyboard$StdioServiceDisconnect extends BroadcastReceiver {

    /**
     * Not set by this class; whoever creates the receiver must assign it before a broadcast is
     * delivered.
     */
    BluePianoCameraKeyboard keyboard;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("DISCONNECT_SERVICE_INTENT_ACTION_STRING")){
            keyboard.log.warn(new StringBuilder("StdioServiceDisconnect.onReceve ")
                    .append(intent.toString()).toString());
            keyboard.bluetooth.unbindService();
        }
    }
}
