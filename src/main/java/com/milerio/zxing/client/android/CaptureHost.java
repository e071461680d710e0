package com.milerio.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import c.b.b.o;

import com.google.zxing.client.android.ViewfinderView;

/**
 * Gives capture helpers the host activity, camera manager, viewfinder and handler, and a way to
 * show a decoded result.
 */
public interface CaptureHost {

  void restartPreview();
  
  Activity getActivity();
  com.google.zxing.client.android.y.h_2 getCameraManager();
  ViewfinderView getViewfinder();
  Handler getHandler();  
  void drawResult(o rawResult, Bitmap barcode, float scaleFactor);
}
