/*
 * Stand-in for com.google.zxing.client.android.CaptureActivityHandler of the Android
 * barcode-scanner client: starts the preview, asks the camera for frames and decodes them with a
 * MultiFormatReader until one holds a barcode, which goes to the CaptureHost's drawResult.
 * Messages: 1001 frame to decode (obj = bytes, arg1/arg2 = size), 1002 no barcode in the frame,
 * 1003 decoded (obj = Result), 1006 restart preview and decoding, 1010 return the result (finishes
 * the host activity).
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;
import com.milerio.zxing.client.android.CaptureHost;
import com.milerio.zxing.client.android.PreviewLuminanceSource;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public final class CaptureActivityHandler extends Handler {

  private static final int DECODE = 1001;
  private static final int DECODE_FAILED = 1002;
  private static final int DECODE_SUCCEEDED = 1003;
  private static final int RESTART_PREVIEW = 1006;
  private static final int RETURN_SCAN_RESULT = 1010;

  private static final String BARCODE_BITMAP = "barcode_bitmap";

  private enum State {
    PREVIEW, SUCCESS, DONE
  }

  private final CaptureHost activity;
  private final MultiFormatReader reader = new MultiFormatReader();
  private final CameraManager cameraManager;
  private State state;

  public CaptureActivityHandler(CaptureHost activity, Collection<BarcodeFormat> decodeFormats,
      Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
    // Frames are decoded on this main-thread handler, unlike the scanner client, which passes them
    // to a separate decode thread, so a slow decode here holds up the UI.
    super(Looper.getMainLooper());
    this.activity = activity;
    this.cameraManager = cameraManager;

    Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    hints.putAll(baseHints);
    if (decodeFormats != null && !decodeFormats.isEmpty()) {
      hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }
    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderResultPointCallback(activity.getViewfinder()));
    reader.setHints(hints);

    // Start ourselves capturing previews and decoding.
    state = State.SUCCESS;
    cameraManager.startPreview();
    restartPreviewAndDecode();
  }

  @Override
  public void handleMessage(Message message) {
    switch (message.what) {
      case RESTART_PREVIEW:
        restartPreviewAndDecode();
        break;
      case DECODE:
        if (state == State.PREVIEW) {
          decode((byte[]) message.obj, message.arg1, message.arg2);
        }
        break;
      case DECODE_FAILED:
        if (state == State.PREVIEW) {
          cameraManager.requestPreviewFrame(this, DECODE);
        }
        break;
      case DECODE_SUCCEEDED:
        state = State.SUCCESS;
        Bitmap barcode = message.getData().getParcelable(BARCODE_BITMAP);
        // The scale factor is fixed at 1.0 here, whereas the client passes the factor its decode
        // thread stores beside the thumbnail.
        activity.drawResult((Result) message.obj, barcode, 1.0f);
        break;
      case RETURN_SCAN_RESULT:
        // Only finishes, unlike the client, which first sets the scan result on the activity.
        activity.getActivity().finish();
        break;
    }
  }

  /**
   * Only stops the preview and drops queued messages; the client also tells its decode thread to
   * quit and waits for it.
   */
  public void quitSynchronously() {
    state = State.DONE;
    cameraManager.stopPreview();
    // Be absolutely sure we don't send any queued up messages.
    removeMessages(DECODE);
    removeMessages(DECODE_SUCCEEDED);
    removeMessages(DECODE_FAILED);
  }

  private void restartPreviewAndDecode() {
    if (state == State.SUCCESS) {
      state = State.PREVIEW;
      cameraManager.requestPreviewFrame(this, DECODE);
      activity.restartPreview();
    }
  }

  private void decode(byte[] data, int width, int height) {
    PreviewLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height);
    Result rawResult = null;
    try {
      rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException re) {
      // no barcode in this frame
    } finally {
      reader.reset();
    }
    if (rawResult == null) {
      sendEmptyMessage(DECODE_FAILED);
      return;
    }
    Message message = obtainMessage(DECODE_SUCCEEDED, rawResult);
    Bundle bundle = new Bundle();
    bundle.putParcelable(BARCODE_BITMAP, source.toBitmap());
    message.setData(bundle);
    message.sendToTarget();
  }
}
