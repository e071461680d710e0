/*
 * Stand-in for com.google.zxing.client.android.camera.FrontLightMode of the Android
 * barcode-scanner client: the settings of the camera's front light.
 */
package com.google.zxing.client.android.camera;

public enum FrontLightMode {
  /**
   * ZXing also has AUTO.
   */
  ON, OFF
}
