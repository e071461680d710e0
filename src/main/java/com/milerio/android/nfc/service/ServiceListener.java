package com.milerio.android.nfc.service;

/**
 * Interface to handle NFC tag events.
 */
public interface ServiceListener {

  /** Connection to service is established. */
  void onConnected();

  /** Connection to service has been lost. */
  void onDisconnected();

  /** Refresh requested by service. */
  void onRefresh();
}
