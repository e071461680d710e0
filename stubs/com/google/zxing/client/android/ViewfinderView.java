/*
 * Stand-in for com.google.zxing.client.android.ViewfinderView of the Android barcode-scanner
 * client: a view over the camera preview that draws a viewfinder frame and the points found while
 * decoding, or the bitmap of the last decoded frame.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View {

  private static final int MAX_RESULT_POINTS = 20;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
  private CameraManager cameraManager;
  private Bitmap resultBitmap;

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCameraManager(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (cameraManager == null) {
      return; // not ready yet
    }
    Rect whole = new Rect(0, 0, getWidth(), getHeight());
    if (resultBitmap != null) {
      canvas.drawBitmap(resultBitmap, null, whole, paint);
      return;
    }
    paint.setColor(Color.WHITE);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(4.0f);
    // The frame is fixed one eighth in from each edge, with nothing shaded outside it. ZXing's
    // view draws CameraManager.getFramingRect(), darkens the area around it and adds a laser line.
    canvas.drawRect(whole.width() / 8, whole.height() / 8, whole.width() * 7 / 8, whole.height() * 7 / 8, paint);
    paint.setColor(Color.YELLOW);
    paint.setStrokeWidth(8.0f);
    synchronized (possibleResultPoints) {
      for (ResultPoint point : possibleResultPoints) {
        canvas.drawPoint(point.getX(), point.getY(), paint);
      }
    }
  }

  public void drawViewfinder() {
    resultBitmap = null;
    synchronized (possibleResultPoints) {
      possibleResultPoints.clear();
    }
    invalidate();
  }

  /**
   * Draws a bitmap with the result points highlighted instead of the live scanning display.
   */
  public void drawResultBitmap(Bitmap barcode) {
    resultBitmap = barcode;
    invalidate();
  }

  void addPossibleResultPoint(ResultPoint point) {
    synchronized (possibleResultPoints) {
      possibleResultPoints.add(point);
      // This drops only the oldest point. ZXing's view cuts the list back to half of
      // MAX_RESULT_POINTS.
      if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
        possibleResultPoints.remove(0);
      }
    }
    postInvalidate();
  }
}
