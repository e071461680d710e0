/*
 * Stand-in for com.google.zxing.client.android.camera.CameraManager of the Android barcode-scanner
 * client: drives android.hardware.Camera. It opens the back camera on the preview surface, starts
 * and stops the preview, hands single preview frames (data, width, height) to a Handler and turns
 * a frame into the project's PreviewLuminanceSource. The whole frame is decoded; in portrait only
 * the display is turned.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import com.milerio.zxing.client.android.PreviewLuminanceSource;

import java.io.IOException;

public final class CameraManager {

  private static final String TAG = CameraManager.class.getSimpleName();

  private final boolean landscape;
  private final FrameCallback previewCallback = new FrameCallback();
  private Camera camera;
  private boolean previewing;

  /**
   * Takes a landscape flag that ZXing's CameraManager(Context) lacks, and ignores the context.
   */
  public CameraManager(Context context, boolean landscape) {
    this.landscape = landscape;
  }

  /**
   * Opens the back camera (once) and shows its preview on the given surface.
   */
  public synchronized void openDriver(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      // Opens only the default back camera and sets no preview parameters. ZXing opens the camera
      // through OpenCameraInterface and configures it with its CameraConfigurationManager.
      camera = Camera.open();
      if (camera == null) {
        throw new IOException("No back camera");
      }
      if (!landscape) {
        camera.setDisplayOrientation(90);
      }
    }
    camera.setPreviewDisplay(holder);
  }

  public synchronized void closeDriver() {
    if (camera != null) {
      stopPreview();
      camera.release();
      camera = null;
    }
  }

  public synchronized void startPreview() {
    if (camera != null && !previewing) {
      camera.startPreview();
      previewing = true;
    }
  }

  public synchronized void stopPreview() {
    if (camera != null && previewing) {
      camera.stopPreview();
      previewCallback.setHandler(null, 0);
      previewing = false;
    }
  }

  public synchronized void requestAutoFocus() {
    if (camera != null && previewing) {
      try {
        camera.autoFocus(null);
      } catch (RuntimeException re) {
        Log.w(TAG, "Unexpected exception while focusing", re);
      }
    }
  }

  /**
   * The next preview frame is sent to the handler as message {@code message} with
   * obj = the frame bytes, arg1 = width and arg2 = height.
   */
  public synchronized void requestPreviewFrame(Handler handler, int message) {
    if (camera != null && previewing) {
      previewCallback.setHandler(handler, message);
      camera.setOneShotPreviewCallback(previewCallback);
    }
  }

  public PreviewLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    // Wraps the whole frame. ZXing crops to getFramingRectInPreview() and returns a
    // PlanarYUVLuminanceSource.
    return new PreviewLuminanceSource(data, width, height, 0, 0, width, height, false);
  }

  private static final class FrameCallback implements Camera.PreviewCallback {

    private Handler handler;
    private int message;

    synchronized void setHandler(Handler handler, int message) {
      this.handler = handler;
      this.message = message;
    }

    @Override
    public synchronized void onPreviewFrame(byte[] data, Camera camera) {
      if (handler != null) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
        handler = null;
      }
    }
  }
}
