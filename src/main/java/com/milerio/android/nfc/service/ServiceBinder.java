package com.milerio.android.nfc.service;

import android.os.Binder;

/** Handles local binding of the service. */
public class ServiceBinder extends Binder {

  /** The local service to which to bind. */
  final NFCService service;

  /** Constructor */
  public ServiceBinder(NFCService service) {
    // In-process callers cast to this binder to reach the service object.
    this.service = service;
  }
}
