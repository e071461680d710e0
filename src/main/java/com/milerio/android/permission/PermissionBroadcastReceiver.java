/*
 * Receives the three actions that PermissionRequest registers and turns each into a call on that
 * manager: finish the check cycle, open the permission list, or open the app's system settings.
 * Action names include the package name, so only those built by buildActionName for this app
 * match.
 */
package com.milerio.android.permission;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PermissionBroadcastReceiver extends BroadcastReceiver {

  final PermissionRequest manager;

  PermissionBroadcastReceiver(PermissionRequest manager, PermissionStub key) {
    this.manager = manager;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();

    if (action != null) {

      PermissionRequest.logger.info("-- ACTION received: %s", action);

      if (action.equals(PermissionRequest.buildActionName("FINISHED", context.getApplicationContext()))) {

        // This leaves the manager's receiver null, so the next PermissionRequest.getInstance call
        // registers a new one.
        manager.unregisterReceiver();

        manager.resetOpenCounter(); // new permission check cycle starts

        if (intent.hasExtra("START_AFTER_FINISH")) {

          // The successor class is the serializable extra that sendFinishedBroadcast adds when one
          // is set.
          manager.openSuccessorActivity(manager.context, (Class) intent.getSerializableExtra("START_AFTER_FINISH"));   
        }

      } else if (action.equals(PermissionRequest.buildActionName("OPEN_ACTIVITY", context.getApplicationContext()))) {

        manager.openPermissionsActivity(manager.context, null);

      } else if (action.equals(PermissionRequest.buildActionName("OPEN_SETTINGS", context.getApplicationContext()))) {

        manager.openAppSettings(this.manager.context);

      } else {

        PermissionRequest.logger.error("Internal Error: Unhandled broadcast action: %s", action);
      }
    }
  }
}
