/*
 * Runs a camera-based barcode scanner screen. onResume builds a fresh CameraManager and either
 * initialises the camera at once or waits for surfaceCreated, depending on hasSurface. initCamera
 * opens the driver and loads the enabled formats and charset from the scan settings. When
 * demoFinished is set, it calls sendPendingResult, which lazily creates the CaptureActivityHandler
 * that drives decoding. drawResult marks the decoded barcode on its bitmap, stores the data
 * through setPendingResult and messages the handler. onPause tears down the handler before closing
 * the camera.
 */
package com.milerio.android.barcodekbd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.google.zxing.client.android.CaptureActivityHandler;
import com.google.zxing.client.android.DecodeFormatManager;
import com.google.zxing.client.android.FinishListener;
import com.google.zxing.client.android.InactivityTimer;
import com.google.zxing.client.android.ViewfinderView;
import com.google.zxing.client.android.camera.CameraManager;
import com.milerio.android.AppSnapshot;
import com.milerio.android.barcodekbd.BarcodeBroadcast;
import com.milerio.android.barcodekbd.scandata.RawScanData;
import com.milerio.android.bluepiano.full.R;
import com.milerio.android.permission.GpsUtils;
import com.milerio.zxing.client.android.CaptureHost;
import com.milerio.zxing.client.android.ScanSettings;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Camera based barcode scanner activity.
 */
public class CaptureActivity extends AbstractScanDeviceActivity implements
		CaptureHost, SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();


	private CameraManager cameraManager;
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	/**
	 * Only read by sendPendingResult, which posts it as MSG_SEND_RESULT when non-null and always
	 * clears it afterwards.
	 */
	private Result pendingResult2;
	
	/**
	 * Starts as product, 1D and QR formats in onCreate, is replaced by the scanner's enabled types
	 * in initCamera, and is handed to the handler only when sendPendingResult first creates it.
	 */
	private Collection decodeFormats;
	private String characterSet;

	// VIEWS
	private TextView statusView;
	private View resultView;
	private Result lastResult;

	// ===============================================

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public ViewfinderView getViewfinder() {
		return viewfinderView;
	}

	@Override
	public CameraManager getCameraManager() {
		return cameraManager;
	}
	
	/**
	 * The restart message is queued only while a handler exists, but the status view is reset
	 * either way, which also clears lastResult.
	 */
	public void restartPreviewDelayed(long delayMS) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(MSG_RESTART_PREVIEW, delayMS);
		}
		resetStatusView();
	}

	@Override
	public void restartPreview() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public Activity getActivity() {
		return this;
	}
	
	@Override
	protected void finishWithDestination() {
		// A result still pending behind a shown dialog is delivered before the dialog flag is
		// cleared and the destination broadcast goes out.
		if (isDialogShowing()) {
			sendPendingResult();
			clearDialogShowing();
		}
		super.finishWithDestination();
	}

	@Override
	protected void showDialog() {
		// The parent only marks the dialog as showing when canShowDialog allows it, so the flag
		// decides between sending now and waiting for finishWithDestination.
		super.showDialog();
		
		// No dialog was shown, so deliver the queued result right away
		if (!isDialogShowing()) {
			sendPendingResult();
		}
	}
	
	@Override
	protected void launchScanner() {
		// With no handler yet there is no preview to restart; the handler is created later by
		// sendPendingResult.
		if (handler != null) {
			restartPreviewDelayed(0);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake while the camera preview runs.
		getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.capture);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);

		characterSet = null;

		// EnumSet keeps the union free of duplicates when the three format groups overlap.
		decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
		decodeFormats.addAll(DecodeFormatManager.productFormats);
		decodeFormats.addAll(DecodeFormatManager.oneDFormats);
		decodeFormats.addAll(DecodeFormatManager.qrFormats);
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		boolean result = false;

		// Back with a result on screen returns to scanning and consumes the key; without one, the
		// activity finishes and the key still goes to the default handling. A cancel broadcast is
		// sent in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (lastResult != null) {
				restartPreviewDelayed(0);
				result = true;
			} else {
				finish();
				handled = false;
			}
			
			BarcodeBroadcast.sendCanceledBroadcast(this);
		} else if (keyCode == KeyEvent.KEYCODE_CAMERA
				|| keyCode == KeyEvent.KEYCODE_FOCUS) {
			result = true;
		} else {
			handled = false;
		}
		return handled ? result : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (handler != null) {
			// The handler is stopped before the driver closes, so decoding no longer touches a
			// closed camera.
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		cameraManager.closeDriver();
		// Without a surface the callback is still registered; removing it stops a late
		// surfaceCreated from opening the camera while paused.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		getScanner().updateAllPreferences();

		// A new manager is built on each resume; the flag is true for any orientation other than
		// portrait, landscape included.
		cameraManager = new CameraManager(getApplication(), //
				super.getResources()
						.getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT);

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);

		resultView = findViewById(R.id.result_view);
		statusView = (TextView) findViewById(R.id.status_view);

		// Starts each resume with no handler and no result, so Back finishes until a new barcode
		// is drawn.
		handler = null;
		lastResult = null;

		resetStatusView();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}
		beepManager.updatePrefs();
		inactivityTimer.onResume();
	}

	protected void sendPendingResult() {
		// Create the handler if it does not exist yet.
		if (handler == null) {
			// Created with an empty hints map plus the formats and charset that initCamera loaded,
			// so it should run after the settings are read.
			handler = new CaptureActivityHandler(this, this.decodeFormats, new HashMap<>(),
					this.characterSet, cameraManager);
		}

		if (handler == null) {
			pendingResult2 = null;
		} else {
			if (pendingResult2 != null) {
				Message msg = Message.obtain(this.handler, MSG_SEND_RESULT, pendingResult2);
				handler.sendMessage(msg);
			}
			pendingResult2 = null;
		}
	}

	/**
	 * A valid barcode has been found, so give an indication of success and
	 * show the results.
	 * 
	 * @param rawData
	 *            The scan result
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	@Override
	public void drawResult(Result rawData, Bitmap barcode,
			float scaleFactor) {
		inactivityTimer.onActivity();

		lastResult = rawData;

		Log.i(TAG, "barcode format: " + rawData.getBarcodeFormat());

		beepManager.playBeepSoundAndVibrate();

		ResultPoint[] points = rawData.getResultPoints();
		if (barcode != null && points != null && points.length > 0) {
			Resources resources = getResources();

			Canvas canvas = new Canvas(barcode);

			Paint imgPaint = new Paint();
			imgPaint.setColor(ResourcesCompat.getColor(resources,
					R.color.result_image_border, null));
			imgPaint.setStrokeWidth(3.0f);
			imgPaint.setStyle(Paint.Style.STROKE);
			Rect border = new Rect(2, 2, barcode.getWidth() - 2,
					barcode.getHeight() - 2);
			canvas.drawRect(border, imgPaint);
			
			imgPaint.setColor(ResourcesCompat.getColor(resources,
					R.color.result_points, null));
			if (points.length == 2) {
				imgPaint.setStrokeWidth(4.0f);
				drawLine(canvas, imgPaint, points[0], points[1], scaleFactor);
			} else if (points.length == 4
					&& (rawData.getBarcodeFormat() == BarcodeFormat.UPC_A || rawData
							.getBarcodeFormat() == BarcodeFormat.EAN_13)) {
				drawLine(canvas, imgPaint, points[0], points[1], scaleFactor);
				drawLine(canvas, imgPaint, points[2], points[3], scaleFactor);
			} else {
				imgPaint.setStrokeWidth(10.0f);
				for (ResultPoint point : points) {
					if (point != null) {
						canvas.drawPoint(scaleFactor * point.getX(),
								scaleFactor * point.getY(), imgPaint);
					}
				}
			}
		}

		viewfinderView.drawResultBitmap(barcode);
		viewfinderView.setVisibility(View.VISIBLE);

		RawScanData scanData = RawScanData.create(rawData.toString(), rawData.getRawBytes());
		// Hands the data to the parent's pending-result store; the handler message that follows
		// assumes a handler exists.
		setPendingResult(scanData, false);

		handler.sendEmptyMessage(1010);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (holder == null) {
			Log.e(TAG,
					"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// The guard keeps a repeated callback from opening the camera twice; a null holder is
		// logged but still passed on.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume registers the callback and waits instead of opening the
		// camera on a dead surface.
		hasSurface = false;
	}

	/**
	 * Draws a line on the provided canvas
	 * 
	 * @param paint
	 *            paint to use when drawing the line
	 */
	private static void drawLine(Canvas canvas, Paint paint,
			ResultPoint a, ResultPoint b, float scaleFactor) {
		if (a != null && b != null) {
			canvas.drawLine(scaleFactor * a.getX(), scaleFactor * a.getY(),
					scaleFactor * b.getX(), scaleFactor * b.getY(), paint);
		}
	}

	/**
	 * Names missing camera permission when that is the cause and otherwise shows a generic camera
	 * error; both OK and cancel finish the activity.
	 */
	private void showCameraErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(AppSnapshot.getInstance().getAppName());
		
		if (!GpsUtils.hasPermissions(this, new String[]{ android.Manifest.permission.CAMERA })) {
			builder.setMessage(getString(R.string.commons_toast_no_camera_permissions));
		} else {
			builder.setMessage(getString(R.string.msg_camera_framework_bug));
		}
		
		builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Opening the driver can throw IOException or RuntimeException, and either one ends in the
		// error dialog with no handler created.
		try {
			cameraManager.openDriver(surfaceHolder);

			ScanSettings scanner = getScanner();

			this.decodeFormats = scanner.getEnabledTypes();
			this.characterSet = scanner.getCharset();
			// When the demo gate is not finished, no handler is created here and scanning waits
			// until the dialog flow calls sendPendingResult.
			if (demoFinished) {
				sendPendingResult();
			}
		} catch (IOException ioe) {
			Log.w(TAG, ioe);
			showCameraErrorDialog();
		} catch (RuntimeException e) {
			Log.w(TAG, "Unexpected error initializing camera", e);
			showCameraErrorDialog();
		}
	}

	/**
	 * Message codes used here to restart the preview and to post a pending result to the handler.
	 */
	private static final int MSG_RESTART_PREVIEW = 1006;
	private static final int MSG_SEND_RESULT = 1003;
	
	/**
	 * Depends on the views looked up in onResume, so it must not run before them.
	 */
	private void resetStatusView() {
		resultView.setVisibility(View.GONE);
		statusView.setText(R.string.msg_default_status);
		statusView.setVisibility(View.VISIBLE);
		viewfinderView.setVisibility(View.VISIBLE);
		lastResult = null;
	}

}
