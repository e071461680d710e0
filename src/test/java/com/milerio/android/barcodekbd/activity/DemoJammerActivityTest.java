package com.milerio.android.barcodekbd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.milerio.android.AppSnapshot;
import com.milerio.android.barcodekbd.ScanSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The demo nag counts down, cannot be dismissed, and lets the scan go on only after the countdown. */
@RunWith(RobolectricTestRunner.class)
public class DemoJammerActivityTest {

	@Test
	public void continueOnlyAfterTheCountdown() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// as ScanDeviceController.showJammerDialog starts it, with a wait of one second
		Intent intent = new Intent(app, DemoJammerActivity.class).putExtra("PARAM_DIALOG", 1)
				.putExtra("PARAM_DESTINATION", ScanSource.NFC.ordinal()).putExtra("PARAM_WAITTIME", 1);
		DemoJammerActivity activity = Robolectric.buildActivity(DemoJammerActivity.class, intent).setup()
				.windowFocusChanged(true).get();

		ProgressTaskDialog dialog = (ProgressTaskDialog) ShadowDialog.getLatestDialog();
		assertEquals(AppSnapshot.getInstance().getAppName(), shadowOf(dialog).getTitle());
		Button proceed = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		assertFalse(proceed.isEnabled());
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());

		for (int i = 0; i < 100 && !proceed.isEnabled(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(proceed.isEnabled());
		assertEquals(10, dialog.getProgress());
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			assertNotEquals(DemoJammerActivity.RESULT_ACTION, sent.getAction());
		}
		shadowOf(app).clearBroadcastIntents();

		proceed.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent result = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(DemoJammerActivity.RESULT_ACTION, result.getAction());
		assertEquals(Activity.RESULT_OK, result.getIntExtra("RETURN_RESULT", 0));
		assertEquals(ScanSource.NFC.ordinal(), result.getIntExtra("RETURN_DESTINATION", -1));
		assertTrue(activity.isFinishing());
	}
}
