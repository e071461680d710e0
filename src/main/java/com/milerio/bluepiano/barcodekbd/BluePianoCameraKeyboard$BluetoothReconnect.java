/*
 * Broadcast receiver that forwards Bluetooth events to the keyboard's BluetoothDeviceManager. A
 * BLUE_PIANO_RECONNECT_ACTION broadcast starts the StdIO device named by its handle extra. Adapter
 * state changes restart the device when Bluetooth turns on and notify the manager when it starts
 * turning off; every other state is ignored.
 */
package com.milerio.bluepiano.barcodekbd;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Restarts the device.
 */
public class BluePianoCameraKeyboard$BluetoothReconnect extends BroadcastReceiver {

    public BluePianoCameraKeyboard$BluetoothReconnect(
            final BluePianoCameraKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    /**
     * Supplies both the logger and the bluetooth manager. The keyboard registers this receiver in
     * onCreate only when the service binding succeeded.
     */
    final BluePianoCameraKeyboard keyboard;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals("BLUE_PIANO_RECONNECT_ACTION")) {
            keyboard.log.warn(new StringBuilder("BluetoothBroadcastReceiver.onReceve ")
                    .append(intent.toString()).toString());
            // A broadcast without RECONNECT_INTENT_HANDLE_ID passes -1 as the handle.
            this.keyboard.bluetooth
                    .startStdIODevice(intent.getIntExtra(
                            "RECONNECT_INTENT_HANDLE_ID", -1));
        }

        if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                keyboard.log.warn(new StringBuilder("BluetoothBroadcastReceiver.onReceve ")
                        .append(intent.toString())
                        .append(" BT ON :)").toString());

                this.keyboard.bluetooth.restartDevice();
            }

            if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_TURNING_OFF) {
                keyboard.log.warn(new StringBuilder(
                    "BluetoothBroadcastReceiver.onReceve ").append(
                    intent.toString()).append(" BT Turning off")
                    .toString());
                this.keyboard.bluetooth.onBluetoothTurnedOff();
            }
        }
    }
}
