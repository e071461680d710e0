package com.milerio.zxing.client.android;

/**
 * Enumeration of scanner modes.
 */
public enum ScannerMode {
  /**
   * Only the names are shown here; no behaviour is attached to any mode.
   */
  Normal,
  Legacy,
  Compatibility
}
