/*
 * A broadcast receiver that forwards every received intent, with its context, to the
 * ScanDeviceController given at construction.
 */
package com.milerio.android.barcodekbd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScanDeviceWrapper$EventReceiver extends BroadcastReceiver {
    final ScanDeviceController owner;

    protected ScanDeviceWrapper$EventReceiver(ScanDeviceController controller) {
        this.owner = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.owner.onReceiveEvent(context, intent);
    }
}
