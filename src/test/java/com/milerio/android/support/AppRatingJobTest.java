/*
 * Presses the camera keyboard's scan key until the started scanner intent carries PARAM_DIALOG 4,
 * then checks that this happened on scan 20 or 21. Before the keyboard service is created, the
 * setup removes the manual license activity, runs onCreate twice, grants the camera permission,
 * adds a camera and binds the local stdio service. Starting CaptureActivity with that intent and
 * focusing its window brings up the rating dialog. The dialog's neutral button leaves the next
 * scan's intent without code 4.
 */
package com.milerio.android.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.Looper;

import com.android.inputmethod.keyboard.Key;
import com.milerio.android.AppSnapshot;
import com.milerio.android.activity.ManualLicense;
import com.milerio.android.barcodekbd.CameraKeyboard;
import com.milerio.android.barcodekbd.activity.CaptureActivity;
import com.milerio.android.bluepiano.full.R;
import com.milerio.bluepiano.barcodekbd.BluePianoCameraKeyboard;
import com.milerio.stdio.android.service.StdIOLocalService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/** From the app's second run on, the scanner asks for a rating once the scans counted reach 20. */
@RunWith(RobolectricTestRunner.class)
public class AppRatingJobTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void ratingPromptComesWithTheTwentiethScan() {
		// a build without manual licensing (only there the rating is offered), started for the
		// first and the second time, on a device with a camera the keyboard may use
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName(app, ManualLicense.class));
		app.onCreate();
		app.onCreate();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		shadowOf(app.getSystemService(CameraManager.class)).addCamera("0",
				ShadowCameraCharacteristics.newCameraCharacteristics());
		// The keyboard's bind to StdIOLocalService receives this binder from a created service,
		// with no real service start.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StdIOLocalService.class),
				Robolectric.buildService(StdIOLocalService.class).create().get().onBind(null));
		CameraKeyboard keyboard = Robolectric.buildService(BluePianoCameraKeyboard.class).create().get();

		// every scan key press counts; a demo nag may take the 20th scan, then the 21st asks
		int scans = 0;
		Intent scanner;
		do {
			// Each press is expected to start one activity. getNextStartedActivity takes it off
			// the queue, so each round reads only this scan's intent.
			keyboard.onCodeInput(Key.CODE_SCAN, -1, -1, false);
			scanner = shadowOf(app).getNextStartedActivity();
			scans++;
		} while (scanner.getIntExtra("PARAM_DIALOG", 0) != 4 && scans < 22);
		assertTrue("rating prompt at scan " + scans, scans == 20 || scans == 21);

		// The dialog is read only after setup and window focus, so it must be showing by then.
		Robolectric.buildActivity(CaptureActivity.class, scanner).setup().windowFocusChanged(true);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(app.getString(R.string.commons_app_rating_message, AppSnapshot.getInstance().getAppName()),
				shadowOf(prompt).getMessage());
		assertEquals(app.getString(R.string.commons_app_rating_button_text_rate),
				prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText());

		// later: the next scans go straight to the scanner
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs the work posted by the neutral click before the next scan is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		keyboard.onCodeInput(Key.CODE_SCAN, -1, -1, false);
		assertNotEquals(4, shadowOf(app).getNextStartedActivity().getIntExtra("PARAM_DIALOG", 0));
	}
}
