/*
 * Declares what a capture screen must expose: its activity, camera manager, viewfinder and
 * handler, plus operations to restart the preview and draw a decoded result.
 */
package com.milerio.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;

public interface CaptureHost {

  void restartPreview();
  
  Activity getActivity();
  CameraManager getCameraManager();
  ViewfinderView getViewfinder();
  Handler getHandler();  
  void drawResult(Result rawResult, Bitmap barcode, float scaleFactor);
}
