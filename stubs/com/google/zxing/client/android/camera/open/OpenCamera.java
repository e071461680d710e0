/*
 * Stand-in for com.google.zxing.client.android.camera.open.OpenCamera of the Android
 * barcode-scanner client: an opened camera with its index.
 */
package com.google.zxing.client.android.camera.open;

import android.hardware.Camera;

/**
 * Keeps only the index and camera and has no getters. ZXing's class also holds the facing and
 * orientation.
 */
public final class OpenCamera {

  private final int index;
  private final Camera camera;

  public OpenCamera(int index, Camera camera) {
    this.index = index;
    this.camera = camera;
  }
}
