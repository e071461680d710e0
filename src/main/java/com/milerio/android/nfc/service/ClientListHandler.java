package com.milerio.android.nfc.service;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/** Handles a list of clients. */
class ClientListHandler extends Handler {

  private List<ServiceListener> clients = new ArrayList<ServiceListener>();

  /**
   * The implicit Handler constructor needs a Looper on the thread that first loads
   * NFCServiceManager.
   */
  ClientListHandler(ManagerServiceConnection managerServiceConnection) {}

  /**
   * Adds a {@link ServiceListener} to the list.
   */
  public synchronized boolean addClient(ServiceListener l) {
    return clients.add(l);
  }

  /**
   * Removes a {@link ServiceListener} from the list.
   */
  public synchronized boolean removeClient(ServiceListener l) {
    // Removes only the first match, so a listener added twice stays once.
    return clients.remove(l);
  }

  /** Implementation of the message handler. */
  @Override public void handleMessage(Message msg) {
    switch (msg.what) {
     case 1:
       // Iterating a copy lets onRefresh add or remove listeners. Null entries from managers
       // without a listener are skipped.
       for (ServiceListener l : getClients()) {
         if (l != null) {
           l.onRefresh();
         }
       }
       break;
     default:
       super.handleMessage(msg);
       break;
    }
  }

  /**
   * Returns a copy of the list of {@link ServiceListener} entries. This synced
   * call makes it possible to deliver the message to listeners while others are
   * constantly added/removed.
   */
  public synchronized List<ServiceListener> getClients() {
    List<ServiceListener> list = new ArrayList<ServiceListener>();
    for (ServiceListener l : clients) {
      list.add(l);
    }
    return list;
  }
}
