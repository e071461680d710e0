/*
 * Receiver, registered by the keyboard's onCreate when binding succeeds, that logs each
 * RECONNECT_SERVICE_INTENT_ACTION_STRING broadcast and asks the bluetooth manager to restart the
 * StdIO service. Other actions are ignored.
 */
package com.milerio.bluepiano.barcodekbd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluePianoCameraKeyboard$StdioServiceReconnect extends
BroadcastReceiver {

public BluePianoCameraKeyboard$StdioServiceReconnect(
    final BluePianoCameraKeyboard keyboard) {
this.keyboard = keyboard;
}

final BluePianoCameraKeyboard keyboard;

@Override
public void onReceive(Context context, Intent intent) {
if(intent.getAction().equals("RECONNECT_SERVICE_INTENT_ACTION_STRING")){
  this.keyboard.log.warn(new StringBuilder()
          .append("StdioServiceReconnect.onReceve ")
          .append(intent.toString())
          .toString());       
  keyboard.bluetooth.restartService();
}
}
}
