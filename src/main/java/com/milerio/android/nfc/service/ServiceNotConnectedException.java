package com.milerio.android.nfc.service;

/** Exception to indicate that service is not connected. */
public class ServiceNotConnectedException extends Exception {

  /**
   * Thrown by manager calls made before the connection is established or after it is lost.
   */
  public ServiceNotConnectedException() {
    super("Service not connected.");
  }
}
