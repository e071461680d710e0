/*
 * Stand-in for com.google.zxing.client.android.camera.open.OpenCameraInterface of the Android
 * barcode-scanner client: opens the camera of the given index.
 */
package com.google.zxing.client.android.camera.open;

import android.hardware.Camera;

public final class OpenCameraInterface {

  private OpenCameraInterface() {
  }

  public static OpenCamera open(int cameraId) {
    // Passes the index straight to Camera.open. ZXing maps a negative index to the first back
    // camera.
    return new OpenCamera(cameraId, Camera.open(cameraId));
  }
}
