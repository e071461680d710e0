/*
 * Bridges binding callbacks to NFCServiceManager: connecting stores the NFCService in the
 * manager's shared static field and registers the shared client handler; disconnecting clears it;
 * both notify the manager's listener.
 */
package com.milerio.android.nfc.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Implement connection to local service, provides the "glue" between Activity
 * and Service.
 */
class ManagerServiceConnection implements ServiceConnection {

  /** Reference to the service manager. */
  final NFCServiceManager manager;

  /** Constructor */
  ManagerServiceConnection(NFCServiceManager manager) {
    this.manager = manager;
  }

  @Override public void onServiceConnected(ComponentName name, IBinder binder) {

    Log.d("NFCServiceManager", "Connection to the service established!");

    NFCServiceManager.service = ((ServiceBinder) binder).service;

    // Refresh events from the service then reach every listener added to the shared client list.
    NFCServiceManager.service.registerClient(NFCServiceManager.clients);

    if (manager.listener != null) {
      manager.listener.onConnected();
    }
  }

  @Override public void onServiceDisconnected(ComponentName name) {

    Log.d("NFCServiceManager", "Connection to the service lost!");

    // Until reconnection, manager calls that need the service throw ServiceNotConnectedException.
    NFCServiceManager.service = null;

    if (manager.listener != null) {
      manager.listener.onDisconnected();
    }
  }
}
